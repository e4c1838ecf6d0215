/*
 * Sends the plugin's chat messages. Each key's text and the prefix come from config.yml's
 * messages section, with & colour codes translated. Texts are read from the config on every send,
 * so after the plugin re-reads config.yml only the prefix needs reading again, which reload does.
 */
package com.telrero.villagertradeeditor.util;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class Messages {

    private final JavaPlugin plugin;
    private String prefix;

    public Messages(JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Reads the prefix again; called after reloadConfig, so it comes from the file as it is now.
     */
    public void reload() {
        prefix = text("prefix", "");
    }

    /**
     * Sends the prefix and the key's text. A key missing from config.yml is sent as the key itself,
     * so the gap shows in chat instead of an empty line.
     */
    public void send(CommandSender sender, String key) {
        sender.sendMessage(prefix + text(key, key));
    }

    private String text(String key, String fallback) {
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages." + key, fallback));
    }
}
