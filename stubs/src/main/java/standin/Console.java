// Stand-in for a Minecraft server's console: loads a plugin jar into the stand-in server, lets the op player
// Steve join world "world" at 0.5 64 0.5, ticks 20 times a second, prints every message Steve or the console
// receives, and takes one action of Steve's per line of standard input (see the README for the actions).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class Console {
    private static final String END = "\u0000end";

    private final Server server;
    private final World world;
    private final Player steve;
    private long waitTicks;

    private Console(Server server) {
        this.server = server;
        this.world = server.createWorld("world");
        this.steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        steve.setOp(true);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar bukkit-standin.jar <plugin jar>");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        server.setEcho(System.out);
        Console console = new Console(server);
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        JavaPlugin plugin = server.loadPlugin(loader);
        server.enablePlugin(plugin);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
                // end of input
            }
            lines.add(END);
        }, "Console input");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long start = System.nanoTime();
            server.tick();
            if (console.waitTicks > 0) {
                console.waitTicks--;
            } else {
                String line = lines.poll();
                if (line != null && !console.handle(line.trim())) {
                    break;
                }
            }
            TimeUnit.NANOSECONDS.sleep(Math.max(0, 50_000_000L - (System.nanoTime() - start)));
        }
        server.disablePlugin(plugin);
        System.exit(0);
    }

    /** Carries out one line; false when the console should stop. */
    private boolean handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        System.out.println("> " + line);
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "stop", END -> {
                    return false;
                }
                case "chat" -> steve.chat(line.substring(4).trim());
                case "view" -> printView();
                case "click" -> {
                    ClickType type = a.length < 3 ? ClickType.LEFT : a[2].equals("right") ? ClickType.RIGHT : ClickType.SHIFT_LEFT;
                    if (!steve.hasOpenView()) {
                        System.out.println("No view is open");
                    } else {
                        steve.click(Integer.parseInt(a[1]), type);
                    }
                }
                case "close" -> steve.closeInventory();
                case "inv" -> printInventory("Inventory", steve.getInventory());
                case "look" -> steve.lookAt(block(a));
                case "right" -> steve.interact(Action.RIGHT_CLICK_BLOCK, block(a));
                case "left" -> steve.interact(Action.LEFT_CLICK_BLOCK, block(a));
                case "sneak" -> steve.setSneaking(a[1].equals("on"));
                case "place" -> steve.placeBlock(block(a), Integer.parseInt(a[4]));
                case "break" -> steve.breakBlock(block(a));
                case "set" -> block(a).setType(Material.valueOf(a[4].toUpperCase()));
                case "put" -> put(a);
                case "block" -> printBlock(block(a));
                case "entities" -> world.getEntities().forEach(Console::printEntity);
                case "particles" -> System.out.println("Particles: " + world.takeParticleCounts());
                case "op" -> steve.setOp(a[1].equals("on"));
                case "rejoin" -> {
                    server.quit(steve);
                    server.join(steve.getName(), steve.getLocation());
                }
                case "wait" -> waitTicks = Math.round(Double.parseDouble(a[1]) * 20);
                default -> {
                    if (line.startsWith("/")) {
                        steve.performCommand(line);
                    } else {
                        System.out.println("Unknown action: " + a[0]);
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot do '" + line + "': " + e);
        }
        return true;
    }

    private Block block(String[] a) {
        return world.getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private void put(String[] a) {
        if (!(block(a).getState() instanceof Chest chest)) {
            System.out.println("Not a container: " + block(a));
            return;
        }
        int amount = a.length > 6 ? Integer.parseInt(a[6]) : 1;
        chest.getInventory().setItem(Integer.parseInt(a[4]), new ItemStack(Material.valueOf(a[5].toUpperCase()), amount));
    }

    private void printView() {
        if (!steve.hasOpenView()) {
            System.out.println("No view is open");
            return;
        }
        InventoryView view = steve.getOpenInventory();
        printInventory("View '" + view.getTitle() + "'", view.getTopInventory());
    }

    private void printBlock(Block block) {
        System.out.println(block);
        if (block.getState() instanceof Chest chest) {
            printInventory("Contents", chest.getInventory());
        }
    }

    /** Each non-empty slot; a run of equal items (a menu's border) is printed once with its slot range. */
    private static void printInventory(String heading, Inventory inventory) {
        System.out.println(heading);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                int last = slot;
                while (last + 1 < inventory.getSize() && item.equals(inventory.getItem(last + 1))) {
                    last++;
                }
                ItemMeta meta = item.getItemMeta();
                System.out.println("  " + (last == slot ? slot : slot + "-" + last) + ": " + item.getType() + " x" + item.getAmount()
                        + (meta.hasDisplayName() ? " '" + meta.getDisplayName() + "'" : "")
                        + (meta.getLore() == null ? "" : " " + meta.getLore()));
                slot = last;
            }
        }
    }

    private static void printEntity(Entity entity) {
        Location at = entity.getLocation();
        System.out.printf("%s at %.1f %.1f %.1f%s%n", entity.getClass().getSimpleName(), at.getX(), at.getY(), at.getZ(),
                entity instanceof Item item ? " " + item.getItemStack()
                        : entity.getCustomName() == null ? "" : " '" + entity.getCustomName() + "'");
    }
}
