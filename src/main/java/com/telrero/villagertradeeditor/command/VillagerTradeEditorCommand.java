/*
 * Executor and tab completer for /vte and /villagertrades. Every subcommand needs the use
 * permission; all but reload act on the sending player: tool gives the editor tool, select
 * switches selection mode, name and clearname change the name of the villager whose menu the
 * player opened last. No subcommand, an unknown one, or name without a name sends the usage
 * message.
 */
package com.telrero.villagertradeeditor.command;

import com.telrero.villagertradeeditor.VillagerTradeEditorPlugin;
import com.telrero.villagertradeeditor.gui.GuiManager;
import com.telrero.villagertradeeditor.session.SelectionManager;
import com.telrero.villagertradeeditor.util.Messages;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class VillagerTradeEditorCommand implements CommandExecutor, TabCompleter {

    private static final String USE_PERMISSION = "villagertradeeditor.use";
    private static final List<String> SUBCOMMANDS = List.of("tool", "select", "name", "clearname", "reload");

    private final VillagerTradeEditorPlugin plugin;
    private final Messages messages;
    private final SelectionManager selectionManager;
    private final GuiManager guiManager;

    public VillagerTradeEditorCommand(VillagerTradeEditorPlugin plugin, Messages messages, SelectionManager selectionManager, GuiManager guiManager) {
        this.plugin = plugin;
        this.messages = messages;
        this.selectionManager = selectionManager;
        this.guiManager = guiManager;
    }

    /**
     * Always returns true, since every failure already sends its own message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(USE_PERMISSION)) {
            messages.send(sender, "no-permission");
            return true;
        }

        String subcommand = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        if (subcommand.equals("reload")) {
            plugin.reloadPlugin();
            messages.send(sender, "reloaded");
            return true;
        }
        if (!SUBCOMMANDS.contains(subcommand) || (subcommand.equals("name") && args.length < 2)) {
            messages.send(sender, "usage");
            return true;
        }
        if (!(sender instanceof Player player)) {
            messages.send(sender, "players-only");
            return true;
        }

        switch (subcommand) {
            case "tool" -> guiManager.giveEditorTool(player);
            case "select" -> messages.send(player, selectionManager.toggle(player.getUniqueId()) ? "selection-enabled" : "selection-disabled");
            // The rest of the line is the name, so "/vte name &cBob the Trader" keeps its spaces.
            case "name" -> guiManager.setVillagerName(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            case "clearname" -> guiManager.clearVillagerName(player);
        }
        return true;
    }

    /**
     * Completes the first argument only, with the subcommands that start with what was typed.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return List.of();
        }
        String typed = args[0].toLowerCase(Locale.ROOT);
        return SUBCOMMANDS.stream().filter(subcommand -> subcommand.startsWith(typed)).toList();
    }
}
