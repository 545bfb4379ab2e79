package dratanex.chessure;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The stand-in server in a folder: world "world", the op player Steve at 0.5 64 0.5, and Chessure loaded
 * from the test class path by its plugin.yml, as the server loads a plugin jar.
 */
class TestServer {
    final Server server;
    final World world;
    final Player steve;
    final File data;

    /** Writes the files (name, content, ...) into plugins/Chessure/; start() enables the plugin. */
    TestServer(File folder, String... files) throws IOException {
        server = new Server(folder);
        world = server.createWorld("world");
        steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        steve.setOp(true);
        data = new File(server.getPluginsFolder(), "Chessure");
        data.mkdirs();
        // Files come as name and content pairs. An odd count throws on files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(new File(data, files[i]).toPath(), files[i + 1]);
        }
    }

    TestServer start() throws Exception {
        // The plugin is found through this class loader, which reads the plugin.yml on the test
        // class path.
        server.enablePlugin(server.loadPlugin(getClass().getClassLoader()));
        return this;
    }

    /** A chest block at (x, 64, z) holding the items, given as material and amount from slot 0 on. */
    Block chest(int x, int z, Object... items) {
        Block block = world.getBlockAt(x, 64, z);
        block.setType(Material.CHEST);
        // Items come as Material and Integer pairs. Pair i/2 goes to slot i/2, so "DIAMOND, 3,
        // STONE, 1" fills slots 0 and 1.
        for (int i = 0; i < items.length; i += 2) {
            inventory(block).setItem(i / 2, new ItemStack((Material) items[i], (Integer) items[i + 1]));
        }
        return block;
    }

    static Inventory inventory(Block chest) {
        return ((Chest) chest.getState()).getInventory();
    }

    /** Registers the chest through /css create, naming it in the chat. */
    void create(Block chest, String name) {
        // The order matters: the menu is opened while looking at the chest, slot 10 is clicked
        // before the name is typed, and a tick passes before slot 26.
        steve.lookAt(chest);
        steve.performCommand("/css create");
        click(10);
        steve.chat(name);
        tick(1);
        click(26);
    }

    void click(int slot) {
        steve.click(slot, ClickType.LEFT);
    }

    void tick(int ticks) {
        server.tick(ticks);
    }

    String lastMessage() {
        List<String> messages = steve.getMessages();
        // Gives "" when Steve has received nothing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    String title() {
        // Gives "" when no view is open.
        return steve.hasOpenView() ? steve.getOpenInventory().getTitle() : "";
    }

    /** The name of the item in a slot of the open view. */
    String slotName(int slot) {
        ItemStack item = steve.getOpenInventory().getTopInventory().getItem(slot);
        // Gives null for an empty slot.
        return item == null ? null : item.getItemMeta().getDisplayName();
    }

    /** The names of the hologram lines above the chest, bottom first. */
    List<String> hologramLines(Block chest) {
        // Stands are matched by block x and z only, so a stand at any height above the chest
        // counts.
        return world.getEntities().stream().filter(e -> e instanceof ArmorStand
                        && e.getLocation().getBlockX() == chest.getLocation().getBlockX()
                        && e.getLocation().getBlockZ() == chest.getLocation().getBlockZ())
                .map(e -> e.getCustomName()).toList();
    }

    YamlConfiguration yml(String name) {
        // Reads the file again on each call, so it sees what the plugin has saved since.
        return YamlConfiguration.loadConfiguration(new File(data, name));
    }

    String log() throws IOException {
        return Files.readString(new File(data, "logs/chessure.log").toPath());
    }

    /** The jar's config.yml with one text replaced. */
    static String defaultConfig(String text, String replacement) throws IOException {
        try (InputStream in = TestServer.class.getResourceAsStream("/config.yml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(text, replacement);
        }
    }

    /**
     * For example, ("k", "N", 300, "0:DIAMOND:3:1.00") gives chests, then k, then name N,
     * regen-time 300, and items with one entry '0:DIAMOND:3:1.00'. Each item sits in single
     * quotes.
     */
    static String chestEntry(String key, String name, long regenTime, String... items) {
        return "chests:\n  " + key + ":\n    name: " + name + "\n    regen-time: " + regenTime + "\n    items:\n"
                + String.join("", Arrays.stream(items).map(item -> "    - '" + item + "'\n").toList());
    }
}
