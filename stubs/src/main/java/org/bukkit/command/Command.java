// Stand-in for the Bukkit API: a command of a plugin's plugin.yml, with its aliases.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
    private final String name;
    private final List<String> aliases;
    private final JavaPlugin plugin;

    public Command(String name, List<String> aliases, JavaPlugin plugin) {
        this.name = name;
        this.aliases = List.copyOf(aliases);
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
