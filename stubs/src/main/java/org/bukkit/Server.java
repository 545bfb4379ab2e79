// Stand-in for a Minecraft server running the Bukkit API: worlds, online players, plugins loaded by their
// plugin.yml, commands, events and a tick-driven scheduler. Tests and the console drive this same object.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private PrintStream echo;

    public Server(File folder) {
        this.folder = folder;
        // Each new Server replaces the one that Bukkit's static methods reach, unlike Bukkit,
        // where setServer throws once a server is set.
        Bukkit.setServer(this);
    }

    /** Where received messages are printed as well (the console sets System.out); null prints nothing. */
    public void setEcho(PrintStream echo) {
        this.echo = echo;
    }

    public void echo(String receiver, String message) {
        if (echo != null) {
            echo.println("[" + receiver + "] " + message);
        }
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online);
    }

    public Entity getEntity(UUID uuid) {
        for (World world : worlds.values()) {
            Entity entity = world.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /** Loads the plugin whose plugin.yml the class loader holds: its main class, name, version and commands. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml found");
            }
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(getPluginsFolder(), description.getName()), loader);
        for (Map.Entry<String, List<String>> entry : description.getCommands().entrySet()) {
            Command command = new Command(entry.getKey(), plugin);
            // A later plugin's command of the same name replaces the earlier one here, while
            // Bukkit keeps the first and reaches the later one only through its plugin-name
            // prefix.
            commands.put(entry.getKey().toLowerCase(), command);
            entry.getValue().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        }
        logger.info("Loaded " + description.getName() + " v" + description.getVersion());
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        logger.info("Enabling " + plugin.getName());
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        logger.info("Disabling " + plugin.getName());
        plugin.onDisable();
        plugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** Runs a command line ("/css menu" or "css menu") through the plugin that owns the command or alias. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // onCommand runs directly here, with no check of the command's plugin.yml permission and
        // no usage message when it returns false, unlike Bukkit's PluginCommand.
        return command.getPlugin().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** A player joins (the same player object comes back on a later join) and PlayerJoinEvent is fired. */
    public Player join(String name, Location location) {
        Player player = players.computeIfAbsent(name, n -> new Player(this, n, location));
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player);
    }

    /**
     * Time advances only through tick here, whereas a running Bukkit server ticks on its own,
     * about twenty times a second.
     */
    public void tick() {
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }
}
