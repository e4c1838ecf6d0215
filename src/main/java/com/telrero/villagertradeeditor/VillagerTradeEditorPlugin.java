/*
 * Sets up the trade editor. On enable it writes the default config if none exists and builds one
 * Messages, one SelectionManager and one GuiManager. It hands those same instances to the command
 * and to both listeners, so they share selection state and open menus. Both command names use one
 * executor, which also serves tab completion. On disable, open menus are closed and selections
 * cleared; the null checks cover a disable that happens before onEnable assigned the fields.
 */
package com.telrero.villagertradeeditor;

import com.telrero.villagertradeeditor.command.VillagerTradeEditorCommand;
import com.telrero.villagertradeeditor.gui.GuiManager;
import com.telrero.villagertradeeditor.listener.GuiListener;
import com.telrero.villagertradeeditor.listener.VillagerSelectListener;
import com.telrero.villagertradeeditor.session.SelectionManager;
import com.telrero.villagertradeeditor.util.Messages;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class VillagerTradeEditorPlugin extends JavaPlugin {

    private Messages messages;
    private SelectionManager selectionManager;
    private GuiManager guiManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new Messages(this);
        selectionManager = new SelectionManager();
        guiManager = new GuiManager(this, messages);

        VillagerTradeEditorCommand command = new VillagerTradeEditorCommand(this, messages, selectionManager, guiManager);
        registerCommand("vte", command);
        registerCommand("villagertrades", command);

        getServer().getPluginManager().registerEvents(new VillagerSelectListener(messages, selectionManager, guiManager), this);
        getServer().getPluginManager().registerEvents(new GuiListener(guiManager), this);
    }

    @Override
    public void onDisable() {
        if (guiManager != null) {
            guiManager.closeAll();
        }
        if (selectionManager != null) {
            selectionManager.clear();
        }
    }

    /**
     * Re-reads config.yml from disk, then has Messages reload from it. It dereferences messages,
     * so it can only run after onEnable.
     */
    public void reloadPlugin() {
        reloadConfig();
        messages.reload();
    }

    private void registerCommand(String name, VillagerTradeEditorCommand executor) {
        PluginCommand command = getCommand(name);
        // A name that plugin.yml lacks gives null; it is logged and skipped so the other
        // registration still happens.
        if (command == null) {
            getLogger().warning("Command missing from plugin.yml: " + name);
            return;
        }
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }
}
