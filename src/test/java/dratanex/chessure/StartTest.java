/*
 * Enables the plugin once on a TestServer in a temporary folder and checks what start-up leaves
 * behind: default files, the chest and holograms read from prepared YAML, a running regen
 * countdown, a chest placed by custom distribution, and a rotated oversized log. start() writes
 * the files, pre-fills the log and places a chest block before enabling, because the tests inspect
 * only what the enable step produced. All four tests share that one server, so world blocks and
 * chessr settings a test changes stay in place for the tests that run after it.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import dratanex.chessure.random.ChestDistributor;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 15 and 16: what the plugin does when the server enables it. */
class StartTest {
    @TempDir
    static File folder;
    static TestServer s;
    /**
     * One byte more than 10 MiB, i.e. 10,485,761 bytes; the rotation test finds the moved file by
     * this exact length.
     */
    static final long OLD_LOG_SIZE = 10 * 1024 * 1024 + 1;

    @BeforeAll
    static void start() throws Exception {
        s = new TestServer(folder,
                "menu.yml", TestServer.chestEntry("world,2,64,0", "Tesoro", 300, "0:DIAMOND:3:1.00"),
                "holograms.yml", "world,2,64,0:\n  world: world\n  x: 2.0\n  y: 64.0\n  z: 0.0\n  chestName: Tesoro\n  time: 0m 3s\n"
                        + "world,4,64,0:\n  world: world\n  x: 4.0\n  y: 64.0\n  z: 0.0\n  chestName: Listo\n  time: Regen Complete\n",
                "chessr.yml", "chestDistribution:\n  mode: custom\n  custom:\n    enabled: true\n    world: world\n"
                        + "    positions:\n      - {x: 10, y: 64, z: 10}\n");
        // Files.write does not create missing folders, so logs/ must exist first.
        new File(s.data, "logs").mkdirs();
        // A zero-filled log of exactly OLD_LOG_SIZE bytes, present before start() so the plugin
        // meets it when it is enabled.
        Files.write(new File(s.data, "logs/chessure.log").toPath(), new byte[(int) OLD_LOG_SIZE]);
        // Puts a chest block at the position of the menu.yml key world,2,64,0, so the saved chest
        // has a block in the world when it is loaded.
        s.chest(2, 0);
        s.start();
    }

    @Test
    void startWritesDefaultsLoadsChestsAndHologramsAndTicksTheTimer() throws Exception {
        for (String name : new String[]{"config.yml", "particles.yml", "chessr.yml"}) {
            assertTrue(new File(s.data, name).exists(), name);
        }
        assertEquals("Tesoro", s.yml("menu.yml").getString("chests.world,2,64,0.name"));
        assertTrue(s.log().contains("[CHEST-LOAD] Location: world,2,64,0"));
        // Lines come bottom first, so index 0 is the name line of the hologram over Tesoro.
        assertEquals("§eTesoro", s.hologramLines(s.world.getBlockAt(2, 64, 0)).get(0));
        assertEquals(List.of("§a§lREGENERADO", "§fListo"), s.hologramLines(s.world.getBlockAt(4, 64, 0)));

        s.tick(20);
        // The countdown comes from regen-time 300, not from the saved "0m 3s": 300 s is 5m 0s, and
        // after 20 ticks it may already read 4m 59s. The pattern also admits 4m 50s to 4m 58s.
        assertTrue(s.hologramLines(s.world.getBlockAt(2, 64, 0)).get(1).matches("§7Regeneración en: §f(4m 5\\ds|5m 0s)"), s.hologramLines(s.world.getBlockAt(2, 64, 0)).get(1));

        s.steve.performCommand("/css menu");
        assertTrue(s.title().contains("Administration"));
    }

    @Test
    void distributionPlacesTheCustomPositionsChest() {
        // (10, 64, 10) is the only entry in chessr.yml's custom positions.
        assertEquals(Material.CHEST, s.world.getBlockAt(10, 64, 10).getType());
    }

    @Test
    void oversizedLogIsRotatedAtStart() {
        File[] logs = new File(s.data, "logs").listFiles();
        // Exactly two files: the moved old log and a new chessure.log.
        assertEquals(2, logs.length);
        assertTrue(Arrays.stream(logs).anyMatch(f -> !f.getName().equals("chessure.log") && f.length() == OLD_LOG_SIZE));
        assertTrue(new File(s.data, "logs/chessure.log").length() < OLD_LOG_SIZE);
    }

    @Test
    void distributionRefusesFloatingCoveredAndCrowdedSpots() {
        // Each of the first three spots is built to fail one check, named in the asserts below:
        // nothing solid at (-20, 67, 0), stone over (-20, 64, 5), and a chest one block from (-20,
        // 64, 10). The fourth is cleared to air so that it is the good spot.
        s.world.getBlockAt(-20, 67, 0).setType(Material.AIR);
        s.world.getBlockAt(-20, 65, 5).setType(Material.STONE);
        s.world.getBlockAt(-19, 64, 10).setType(Material.CHEST);
        s.world.getBlockAt(-20, 64, 15).setType(Material.AIR);
        for (int[] spot : new int[][]{{-20, 67, 0}, {-20, 64, 5}, {-20, 64, 10}, {-20, 64, 15}}) {
            // Each pass replaces the whole list with one spot, so every distribution run tries
            // that spot alone.
            Chessure.chessr.getConfig().set("chestDistribution.custom.positions",
                    List.of(Map.of("x", spot[0], "y", spot[1], "z", spot[2])));
            new ChestDistributor().distributeChests();
        }
        assertFalse(s.world.getBlockAt(-20, 67, 0).getType() == Material.CHEST, "floating");
        assertFalse(s.world.getBlockAt(-20, 64, 5).getType() == Material.CHEST, "block above");
        assertFalse(s.world.getBlockAt(-20, 64, 10).getType() == Material.CHEST, "chest nearby");
        assertEquals(Material.CHEST, s.world.getBlockAt(-20, 64, 15).getType(), "a good spot");

        Chessure.chessr.getConfig().set("chestDistribution.mode", "zones");
        Chessure.chessr.getConfig().set("chestDistribution.zones.enabled", true);
        // The zone is the flat layer y = 64 from (30, 30) to (40, 40), 11 × 11 = 121 columns, and
        // the loops below count chests over exactly that layer.
        Chessure.chessr.getConfig().set("chestDistribution.zones.area", Map.of("x1", 30, "y1", 64, "z1", 30, "x2", 40, "y2", 64, "z2", 40));
        Chessure.chessr.getConfig().set("chestDistribution.zones.chestCount", 3);
        new ChestDistributor().distributeChests();
        int placed = 0;
        for (int x = 30; x <= 40; x++) {
            for (int z = 30; z <= 40; z++) {
                placed += s.world.getBlockAt(x, 64, z).getType() == Material.CHEST ? 1 : 0;
            }
        }
        assertEquals(3, placed);
    }
}
