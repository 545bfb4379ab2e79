/*
 * Calls ChestManager, HologramManager, ParticleUsage, ChestDistributor and DebugManager directly
 * on one shared server, with no menus or clicks involved. The register helper places a chest and
 * registers it with a 300-second timer and one diamond entry, so the tests that use it start from
 * a known timer. The other tests feed in bad location strings, incomplete entries and out-of-range
 * particle settings, and expect each of them to be refused.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dratanex.chessure.Hologramas.HologramManager;
import dratanex.chessure.config.DebugManager;
import dratanex.chessure.particles.ParticleUsage;
import dratanex.chessure.random.ChestDistributor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: the public calls no screen reaches, and the rules the jobs rest on. */
class PublicCallsTest {
    @TempDir
    static File folder;
    static TestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = new TestServer(folder).start();
    }

    static Location register(int x, int z, String name) {
        Block chest = s.chest(x, z);
        assertTrue(ChestManager.registerChest(chest.getLocation(), name, 300, List.of("0:DIAMOND:1:1.0"), false, null, true, true));
        return chest.getLocation();
    }

    @Test
    void registerFindLootAndInteract() {
        Location loc = register(2, 0, "Publico");
        assertEquals("Publico", s.yml("menu.yml").getString("chests.world,2,64,0.name"));
        // Lookup by name ignores case and returns the block's own inventory.
        assertSame(TestServer.inventory(loc.getBlock()), ChestManager.getChestByName("publico").getInventory());

        assertTrue(ChestManager.canPlayerLoot(s.steve, loc));
        // Looting starts the cooldown, so a second try straight away is refused with between 4m
        // 50s and 5m 0s left.
        assertFalse(ChestManager.canPlayerLoot(s.steve, loc));
        assertTrue(s.lastMessage().matches(".*Vuelve en (4m 5\\d|5m 0)s\\."), s.lastMessage());

        ChestManager.handleChestInteraction(s.steve, loc);
        assertTrue(s.lastMessage().matches(".*Se regenerará en (4m 5\\d|5m 0)s\\."), s.lastMessage());
        // A location with no entry gets the not-registered message.
        ChestManager.handleChestInteraction(s.steve, new Location(s.world, 9, 64, 9));
        assertEquals("§8[§6Chessure§8] §cEste cofre no está registrado.", s.lastMessage());
    }

    @Test
    void pauseHoldsTheTimeResumeGoesOnResetStartsOver() throws Exception {
        Location loc = register(-2, 0, "Reloj");
        ChestManager.pauseChestTimer("Reloj");
        assertTrue(ChestManager.isChestPaused(loc));
        long held = ChestManager.getTimeRemaining(loc);
        Thread.sleep(1100);
        // While the timer is paused, the remaining time holds across more than a second and the
        // chest is not due.
        assertEquals(held, ChestManager.getTimeRemaining(loc));
        assertFalse(ChestManager.isReadyToRegen(loc));

        ChestManager.resumeChestTimer("Reloj");
        assertFalse(ChestManager.isChestPaused(loc));
        Thread.sleep(1100);
        assertTrue(ChestManager.getTimeRemaining(loc) < held);

        ChestManager.resetChestTimer("Reloj");
        // Reset goes back to the full 300 seconds, and 299 allows for one second passing before
        // the read.
        assertTrue(ChestManager.getTimeRemaining(loc) >= 299);
    }

    @Test
    void locationsAndChestStatesAreRejected() {
        // Refused inputs: only three parts, an unknown world, a non-numeric coordinate and the
        // empty string.
        for (String bad : new String[]{"world,1,2", "nether,1,2,3", "world,a,2,3", ""}) {
            assertNull(ChestManager.parseLocationFromString(bad), bad);
        }
        assertEquals(new Location(s.world, 1, 2, 3), ChestManager.parseLocationFromString("world,1,2,3"));

        assertFalse(ChestManager.validateChestState(new Location(s.world, 5, 64, 5)));
        // This entry exists only in memory and has a name but no items, which is still not a valid
        // state.
        Chessure.menu.getConfig().set("chests.world,6,64,6.name", "Sin items");
        assertFalse(ChestManager.validateChestState(new Location(s.world, 6, 64, 6)));
        // An empty item list is refused at registration.
        assertFalse(ChestManager.registerChest(new Location(s.world, 7, 64, 7), "Nada", 300, List.of(), false, null, true, true));
    }

    @Test
    void hologramCalls() {
        Location loc = register(0, 2, "Saqueado");
        HologramManager.setLootedHologram(loc, "Saqueado");
        assertEquals(List.of("§c§lSAQUEADO", "§fSaqueado"), s.hologramLines(loc.getBlock()));
        HologramManager.removeAllHolograms();
        // Removing all holograms leaves no entities in the world and empties holograms.yml.
        assertTrue(s.world.getEntities().isEmpty());
        assertTrue(s.yml("holograms.yml").getKeys(false).isEmpty());
    }

    @Test
    void particleValidatorRefusesBadSizesColoursAndLifespans() {
        Location loc = new Location(s.world, 0, 70, 0);
        for (String[] bad : new String[][]{{"basic_properties.size", "0"}, {"basic_properties.color.red", "300"},
                {"basic_properties.color.alpha", "-1"}, {"physics.lifespan", "0"}}) {
            // Each pass copies the working flame settings into a fresh bad section and breaks one
            // value: zero size, red of 300, alpha of -1 or zero lifespan.
            Chessure.particles.getConfig().createSection("particles.bad", Chessure.particles.getConfig().getConfigurationSection("particles.flame").getValues(true));
            Chessure.particles.getConfig().set("particles.bad." + bad[0], Integer.parseInt(bad[1]));
            assertNull(ParticleUsage.startParticleEffect(loc, "bad", true), bad[0]);
        }
        assertNotNull(ParticleUsage.startParticleEffect(loc, "flame", true));
    }

    @Test
    void distributionReloadsItsFileAndDebugWritesToTheConsole() throws Exception {
        Files.writeString(new File(s.data, "chessr.yml").toPath(), "chestDistribution:\n  mode: custom\n");
        ChestDistributor.reloadConfiguration();
        assertEquals("custom", Chessure.chessr.getConfig().getString("chestDistribution.mode"));

        new DebugManager(true).debug("hola");
        new DebugManager(false).debug("adios");
        // Only the enabled manager prints, with the debug prefix, and the console must have
        // received nothing else.
        assertEquals(List.of("§8[§bDebug§8] §7hola"), s.server.getConsoleSender().getMessages());
    }
}
