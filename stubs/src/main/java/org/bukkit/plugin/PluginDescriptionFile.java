// Stand-in for the Bukkit API: a plugin's plugin.yml (name, version, main class, commands and their aliases).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, List<String>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream in) {
        Map<?, ?> yaml = new Yaml().load(in);
        // A missing key becomes the text "null" here, while Bukkit rejects a description without a
        // name, version or main.
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        if (yaml.get("commands") instanceof Map<?, ?> map) {
            map.forEach((command, options) -> {
                Object aliases = options instanceof Map<?, ?> o ? o.get("aliases") : null;
                commands.put(String.valueOf(command), aliases instanceof List<?> list
                        ? list.stream().map(String::valueOf).toList()
                        : aliases == null ? List.of() : List.of(String.valueOf(aliases)));
            });
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Each command with its aliases. */
    public Map<String, List<String>> getCommands() {
        // Only the aliases are kept for each command, while Bukkit's map holds each command's full
        // options.
        return commands;
    }
}
