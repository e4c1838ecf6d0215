/*
 * Stand-in for Paper's plugin loader: reads plugin.yml from the class path and creates the plugin
 * it names, ready for PluginManager.enablePlugin. Its data folder is <server folder>/plugins/<name>
 * and its log lines go to the server's output as "<LEVEL> [<name>] <message>".
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    public static JavaPlugin load(Server server, File serverFolder) throws IOException, ReflectiveOperationException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Map<String, Object> description;
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml is not on the class path");
            }
            description = new Yaml().load(in);
        }

        // Paper rejects a plugin.yml that lacks name, version or main, and a main class that does
        // not extend JavaPlugin; here nothing is checked first.
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, classLoader)
                .getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        plugin.server = server;
        plugin.dataFolder = new File(new File(serverFolder, "plugins"), plugin.name);
        plugin.logger = Logger.getAnonymousLogger();
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Log parameters are not filled into the message.
                server.print(record.getLevel() + " [" + plugin.name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        if (description.get("commands") instanceof Map<?, ?> commands) {
            commands.keySet().forEach(name -> plugin.commands.put(name.toString(), new PluginCommand(name.toString())));
        }
        return plugin;
    }
}
