/*
 * Stand-in for Paper's API: the base class of a plugin's main class. JavaPluginLoader gives it its
 * name, server, data folder, logger and the commands plugin.yml declares. config.yml is read from
 * the data folder with snakeyaml.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    String name;
    Server server;
    File dataFolder;
    Logger logger;
    final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * The command plugin.yml declares under this name, or null.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /**
     * Copies config.yml from the plugin's resources into the data folder, unless one is there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Reads the data folder's config.yml again; a missing file gives an empty configuration.
     */
    public void reloadConfig() {
        Map<?, ?> root = Map.of();
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (new Yaml().load(reader) instanceof Map<?, ?> loaded) {
                    root = loaded;
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        config = new FileConfiguration(root);
    }
}
