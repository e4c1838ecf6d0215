/*
 * Stand-in for Paper's server: one world with its players and entities, the plugin manager, and
 * the loaded plugins' commands. Everything the server shows, messages and log lines alike, goes
 * to one output with colour codes stripped.
 */
package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<Player> getOnlinePlayers() {
        return world.getEntities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    public Entity getEntity(UUID id) {
        return world.getEntities().stream().filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /**
     * The command that an enabled plugin's plugin.yml declares under this name, or null.
     */
    private PluginCommand getPluginCommand(String name) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = ((JavaPlugin) plugin).getCommand(name);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    /**
     * Runs a command line, without its slash, as the sender typed it.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Completions for the last word of a partly typed command line; a trailing space starts an
     * empty word.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void print(String line) {
        out.println(ChatColor.stripColor(line));
    }
}
