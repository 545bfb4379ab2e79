/*
 * Boots the plugin. It loads its YAML files into static holders and builds the logger. It then
 * registers the chest listener and the two admin menus, loads the registered chests and their
 * holograms, starts a once-per-second regeneration task and runs the chest distributor. Every
 * static field is filled before any listener or task is registered. The one command works only for
 * players with the admin permission, and it opens either the administration menu or the
 * chest-creation flow.
 */
package dratanex.chessure;

import dratanex.chessure.Gui.ChestCreator;
import dratanex.chessure.Gui.MasterMenu;
import dratanex.chessure.config.ConfigFile;
import dratanex.chessure.config.LoggerManager;
import dratanex.chessure.events.PlayerChestInteractEvent;
import dratanex.chessure.menu.ChessureMenuConfig;
import dratanex.chessure.random.ChestDistributor;
import dratanex.chessure.tasks.ChestRegenTask;
import dratanex.chessure.util.ChatUtil;
import dratanex.chessure.util.permission.Permissions;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Chessure extends JavaPlugin {

    public static Chessure instance;
    public static LoggerManager logger;

    public static ConfigFile config;
    public static ChessureMenuConfig menu;
    public static ConfigFile holograms;
    public static ConfigFile particles;
    public static ConfigFile chessr;

    private MasterMenu masterMenu;
    private ChestCreator chestCreator;

    @Override
    public void onEnable() {
        instance = this;

        // Archivos por defecto
        saveDefaultConfig();
        config = new ConfigFile(this, "config.yml");
        menu = new ChessureMenuConfig(this);
        holograms = new ConfigFile(this, "holograms.yml");
        particles = new ConfigFile(this, "particles.yml");
        chessr = new ConfigFile(this, "chessr.yml");

        // The menu config's save and reload report failures through this logger, so neither may
        // run before this line.
        logger = new LoggerManager(this);
        logger.rotateLogs();

        // Listeners
        masterMenu = new MasterMenu(this);
        chestCreator = new ChestCreator(this);
        getServer().getPluginManager().registerEvents(new PlayerChestInteractEvent(this), this);
        getServer().getPluginManager().registerEvents(masterMenu, this);
        chestCreator.register();

        // Cofres, hologramas y regeneración
        ChestManager.loadChestsFromConfig();
        ChestManager.loadHolograms();
        // The first run comes after 20 ticks and then every 20 ticks after that, which is once a
        // second at the normal tick rate.
        getServer().getScheduler().runTaskTimer(this, new ChestRegenTask(this), 20L, 20L);
        new ChestDistributor().distributeChests();

        logger.log("Chessure " + getDescription().getVersion() + " enabled");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console and other non-player senders get the same refusal as players who lack the
        // permission.
        if (!(sender instanceof Player player) || !Permissions.hasPermission(player, Permissions.PERMISSION_ADMIN)) {
            sender.sendMessage(ChatUtil.chat("&cNo tienes permiso para usar este comando."));
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("menu")) {
            masterMenu.openMainMenu(player);
        } else if (args.length == 1 && args[0].equalsIgnoreCase("create")) {
            chestCreator.initiateChestCreation(player);
        } else {
            player.sendMessage(ChatUtil.chat("{prefix} &eUso: /" + label + " <menu|create>"));
        }
        // Always true, so Bukkit never prints the command's usage text itself; wrong arguments get
        // the usage message sent just before.
        return true;
    }
}
