/*
 * Checks timed regeneration on one shared server. A chest registered in menu.yml before start is
 * counted down, refilled and announced, and a newly created chest's hologram counts down and is
 * saved to holograms.yml. Item lines in both accepted formats are parsed, with bad and
 * zero-probability entries skipped. A block with no inventory is not reported as refilled. Alex
 * joins far from the chest, so it shows which messages reach Steve alone.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9 and 10: timed regeneration every second, announcements and holograms. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RegenTest {
    @TempDir
    static File folder;
    static TestServer s;
    static Player alex;

    @BeforeAll
    static void start() throws Exception {
        // Two item formats are given here: slot:material:amount:probability, and Slot N: MATERIAL
        // xA probability P.
        s = new TestServer(folder, "menu.yml", TestServer.chestEntry("world,2,64,0", "Rapido", 1,
                "0:DIAMOND:3:1.00", "Slot 4: GOLD_INGOT x2 probability 1.0"));
        s.chest(2, 0);
        alex = s.server.join("Alex", new Location(s.world, 200, 64, 0));
        s.start();
    }

    /**
     * Order 1 makes this test run before the unordered ones, while the pre-registered chest is
     * still on its first timer.
     */
    @Test
    @Order(1)
    void dueChestIsRefilledAndAnnounced() throws Exception {
        // Set in memory only, so announcements are on without touching config.yml.
        Chessure.config.getConfig().set("chest-regen.announce-regen", true);
        Block chest = s.world.getBlockAt(2, 64, 0);
        s.tick(20);
        // The first pass of the once-a-second task reports 0m 0s left to Steve, while Alex gets
        // nothing yet.
        assertEquals("§aEl cofre Rapido se regenerará en 0m 0s.", s.lastMessage());
        assertTrue(alex.getMessages().isEmpty());

        // After the timer runs out, the next pass fills both slots and the regeneration notice
        // reaches Alex.
        Thread.sleep(1100);
        s.tick(20);
        Inventory inventory = TestServer.inventory(chest);
        assertEquals(new ItemStack(Material.DIAMOND, 3), inventory.getItem(0));
        assertEquals(new ItemStack(Material.GOLD_INGOT, 2), inventory.getItem(4));
        assertEquals("¡El cofre Rapido en world,2,64,0 ha sido regenerado!", alex.getMessages().get(0));
        assertEquals(List.of("§a§lREGENERADO", "§fRapido"), s.hologramLines(chest));
    }

    @Test
    void hologramCountsDownAndIsKeptInTheFile() throws Exception {
        Block chest = s.chest(-2, 0, Material.APPLE, 1);
        s.create(chest, "Reloj");
        assertEquals("§eReloj", s.hologramLines(chest).get(0));
        Thread.sleep(1100);
        s.tick(20);
        // About a second after the 300-second timer started, the line reads between 4m 50s and 4m
        // 58s.
        assertTrue(s.hologramLines(chest).get(1).matches("§7Regeneración en: §f4m 5[0-8]s"), s.hologramLines(chest).get(1));
        assertEquals("Reloj", s.yml("holograms.yml").getString("world,-2,64,0.chestName"));
        assertTrue(s.yml("holograms.yml").getString("world,-2,64,0.time").matches("4m 5[0-8]s"));
    }

    @Test
    void refillReadsBothItemFormatsAndSkipsBadOrUnluckyEntries() {
        Block chest = s.chest(0, 2);
        // Iron, apple and emerald are valid, and a missing probability counts as certain; 0.0 does
        // not fill, and the unknown material, the garbage line and the non-numeric amount are
        // skipped.
        ChestManager.registerChest(chest.getLocation(), "Mezcla", 300, List.of(
                "1:IRON_INGOT:4:1.0", "Slot 2: APPLE x5", "3:BREAD:1:0.0", "Slot 5: COOKED_BEEF x2 probability 0.0",
                "6:NOT_A_THING:1:1.0", "garbage", "7:DIAMOND:many:1.0", "Slot 8: EMERALD x1 probability 1"),
                false, null, true, false);
        ChestManager.regenerateChest(chest.getLocation());
        Inventory inventory = TestServer.inventory(chest);
        assertEquals(new ItemStack(Material.IRON_INGOT, 4), inventory.getItem(1));
        assertEquals(new ItemStack(Material.APPLE, 5), inventory.getItem(2));
        assertEquals(new ItemStack(Material.EMERALD, 1), inventory.getItem(8));
        for (int slot : new int[]{3, 5, 6, 7}) {
            assertNull(inventory.getItem(slot), "slot " + slot);
        }
        assertFalse(s.hologramLines(chest).isEmpty());
    }

    @Test
    void chestWithoutAnInventoryIsNotReportedAsRegenerated() {
        Block ender = s.world.getBlockAt(0, 64, -2);
        ender.setType(Material.ENDER_CHEST);
        // An ender chest has no container inventory, so even with a zero timer neither the
        // interaction nor the next pass may claim a refill or show a hologram.
        ChestManager.registerChest(ender.getLocation(), "Ender", 0, List.of("0:DIAMOND:1:1.0"), false, null, true, false);
        int before = s.steve.getMessages().size();
        ChestManager.handleChestInteraction(s.steve, ender.getLocation());
        s.tick(20);
        List<String> said = s.steve.getMessages().subList(before, s.steve.getMessages().size());
        assertTrue(said.stream().noneMatch(m -> m.contains("se está regenerando") || m.contains("ha sido regenerado")), said.toString());
        assertTrue(s.hologramLines(ender).isEmpty());
    }
}
