/*
 * Places chest blocks in a world according to the chest distribution section of the plugin
 * configuration. distributeChests reads the mode and hands off to one of two paths: a random
 * search inside a cuboid zone, or a single pick from a list of fixed positions. Both paths pass
 * each candidate through validateLocation, which applies the optional floating, headroom and
 * neighbour checks before the block becomes a chest. Placements and shortfalls go to the plugin
 * logger.
 */
package dratanex.chessure.random;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import dratanex.chessure.Chessure;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;

public class ChestDistributor {
    private static final int MAX_ATTEMPTS = 100;
    private final Random random;

    public ChestDistributor() {
        this.random = ThreadLocalRandom.current();
    }

    /**
     * Distribuye los cofres según el modo configurado
     */
    public void distributeChests() {
        try {
            FileConfiguration config = Chessure.chessr.getConfig();
            // The mode defaults to zones when the key is absent and is lower-cased, so values such
            // as Zones or CUSTOM still match.
            String distributionMode = config.getString("chestDistribution.mode", "zones").toLowerCase();

            switch (distributionMode) {
                case "zones":
                    distributeInZone();
                    break;
                case "custom":
                    distributeInCustomPositions();
                    break;
                default:
                    Bukkit.getLogger().warning("Modo de distribución no reconocido: " + distributionMode);
                    Chessure.logger.error("Unrecognized distribution mode: " + distributionMode);
            }
        } catch (Exception e) {
            // Any exception from either mode, such as a malformed custom position, ends the run
            // here with only its message logged; chests already placed stay in the world.
            Chessure.logger.error("Error distributing chests: " + e.getMessage());
        }
    }

    /**
     * Distribuye cofres en un área definida por una zona
     */
    private void distributeInZone() {
        FileConfiguration config = Chessure.chessr.getConfig();

        if (!config.getBoolean("chestDistribution.zones.enabled", false)) {
            return;
        }

        String worldName = config.getString("chestDistribution.zones.world", "world");
        World world = Bukkit.getWorld(worldName);

        if (world == null) {
            Bukkit.getLogger().warning("Mundo no encontrado: " + worldName);
            Chessure.logger.error("World not found: " + worldName);
            return;
        }

        // Corners may be given in either order because getRandomInRange swaps reversed bounds; a
        // missing corner counts as 0.
        int x1 = config.getInt("chestDistribution.zones.area.x1", 0);
        int y1 = config.getInt("chestDistribution.zones.area.y1", 0);
        int z1 = config.getInt("chestDistribution.zones.area.z1", 0);
        int x2 = config.getInt("chestDistribution.zones.area.x2", 0);
        int y2 = config.getInt("chestDistribution.zones.area.y2", 0);
        int z2 = config.getInt("chestDistribution.zones.area.z2", 0);

        int chestCount = config.getInt("chestDistribution.zones.chestCount", 10);
        int placed = 0;
        int attempts = 0;

        // The loop stops once enough chests are placed or the budget of MAX_ATTEMPTS per chest
        // runs out: the default 10 chests allows at most 1000 random spots. A count of 0 or less
        // skips the loop and logs nothing. Each placed chest makes nearby candidates fail the
        // neighbour check later.
        while (placed < chestCount && attempts < MAX_ATTEMPTS * chestCount) {
            attempts++;

            int x = getRandomInRange(x1, x2);
            int y = getRandomInRange(y1, y2);
            int z = getRandomInRange(z1, z2);

            Location loc = new Location(world, x, y, z);

            if (validateLocation(loc)) {
                // setType overwrites whatever block is at the spot, since validateLocation rejects
                // only an existing chest there.
                world.getBlockAt(loc).setType(Material.CHEST);
                placed++;
                Chessure.logger.logChestEvent("DISTRIBUTE-ZONE", loc, "Chest placed in zone distribution");
            }
        }

        if (placed < chestCount) {
            Chessure.logger.warn("Only placed " + placed + " out of " + chestCount + " chests in zone");
        }
    }

    /**
     * Distribuye cofres en posiciones personalizadas
     */
    private void distributeInCustomPositions() {
        FileConfiguration config = Chessure.chessr.getConfig();

        if (!config.getBoolean("chestDistribution.custom.enabled", false)) {
            return;
        }

        String worldName = config.getString("chestDistribution.custom.world", "world");
        World world = Bukkit.getWorld(worldName);

        if (world == null) {
            Bukkit.getLogger().warning("Mundo no encontrado: " + worldName);
            Chessure.logger.error("World not found: " + worldName);
            return;
        }

        List<?> positions = config.getList("chestDistribution.custom.positions");
        // Each entry is read as a map with integer x, y and z. The empty check also keeps nextInt
        // from receiving a bound of 0.
        if (positions == null || positions.isEmpty()) {
            Chessure.logger.warn("No custom positions defined for chest distribution");
            return;
        }

        // Seleccionar una posición aleatoria de la lista
        Map<?, ?> pos = (Map<?, ?>) positions.get(random.nextInt(positions.size()));
        // Only one position is chosen per call, so custom mode places at most one chest. A missing
        // key throws NullPointerException on unboxing, and a non-integer value throws
        // ClassCastException; distributeChests catches and logs both.
        int x = (int) pos.get("x");
        int y = (int) pos.get("y");
        int z = (int) pos.get("z");

        Location loc = new Location(world, x, y, z);

        if (validateLocation(loc)) {
            world.getBlockAt(loc).setType(Material.CHEST);
            Chessure.logger.logChestEvent("DISTRIBUTE-CUSTOM", loc, "Chest placed in custom distribution");
        } else {
            Chessure.logger.warn("Invalid custom chest location at " + loc);
        }
    }

    /**
     * Valida una ubicación para colocar un cofre
     */
    private boolean validateLocation(Location loc) {
        if (loc == null || loc.getWorld() == null) {
            return false;
        }

        Block block = loc.getBlock();

        // Verificar si ya hay un cofre en el bloque
        if (block.getType() == Material.CHEST) {
            return false;
        }

        FileConfiguration config = Chessure.chessr.getConfig();

        // Verificar si hay un bloque sólido debajo
        if (config.getBoolean("validation.checkFloating", true)) {
            // Cloning is needed because subtract and add change a Location in place, and loc is
            // reused for the later checks and for the placement.
            Block blockBelow = loc.clone().subtract(0, 1, 0).getBlock();
            if (!blockBelow.getType().isSolid()) {
                return false;
            }
        }

        // Verificar si hay aire arriba
        if (config.getBoolean("validation.checkBlockAbove", true)) {
            Block blockAbove = loc.clone().add(0, 1, 0).getBlock();
            if (!blockAbove.isEmpty()) {
                return false;
            }
        }

        // Verificar si hay otros cofres cercanos
        if (config.getBoolean("validation.checkNearby", true)) {
            // Scans the eight horizontal neighbours at the same height; chests one block higher or
            // lower are not seen.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;

                    Block nearby = loc.clone().add(dx, 0, dz).getBlock();
                    if (nearby.getType() == Material.CHEST) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Obtiene un número aleatorio en un rango
     */
    private int getRandomInRange(int min, int max) {
        // The swap makes the bounds order-free, and the +1 makes max inclusive. For 5 and 2, the
        // result is 2 plus nextInt(4), giving 2 to 5; equal bounds always give min.
        if (min > max) {
            int temp = min;
            min = max;
            max = temp;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Recarga la configuración
     */
    public static void reloadConfiguration() {
        try {
            Chessure.chessr.reloadConfig();
            Chessure.logger.log("Chest distribution configuration reloaded");
        } catch (IOException | InvalidConfigurationException e) {
            // Checked load failures are rethrown as a RuntimeException wrapping the cause, instead
            // of being logged.
            throw new RuntimeException(e);
        }
    }
}
