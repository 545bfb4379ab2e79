/*
 * Drives one shared test server through what a player can do to a registered chest: open it, find
 * it empty with a countdown, trigger a due refill, pick it up and place it elsewhere, and break
 * it. It also checks that each of these is refused without the right permission. The server starts
 * once for the class with one chest already written into menu.yml, so each test uses its own
 * coordinates and chest name. Before every test, reset closes Steve's inventory, makes him op and
 * stops him sneaking.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8, 11, 12 and 13: a player and a registered chest. */
class ChestUseTest {
    @TempDir
    static File folder;
    /**
     * Shared by every test in the class, so state left by one test stays for the next.
     */
    static TestServer s;

    @BeforeAll
    static void start() throws Exception {
        // This chest is written into menu.yml before start, so it is loaded at enable with a timer
        // short enough to expire during the 1.1-second sleep below.
        s = new TestServer(folder, "menu.yml", TestServer.chestEntry("world,0,64,-2", "Rapido", 1, "0:DIAMOND:3:1.00"));
        s.chest(0, -2);
        s.start();
    }

    @BeforeEach
    void reset() {
        s.steve.closeInventory();
        s.steve.setOp(true);
        s.steve.setSneaking(false);
    }

    /** The inventory slot of the picked-up chest with that name. */
    static int slotOf(String name) {
        // Slots 0 to 35 cover the player's hotbar and main inventory.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack item = s.steve.getInventory().getItem(slot);
            if (item != null && item.getItemMeta().getDisplayName().equals(name)) {
                return slot;
            }
        }
        throw new AssertionError("No chest item named " + name);
    }

    @Test
    void openingAFullChestOpensItAnEmptyOneTellsTheTimeOrRegenerates() throws Exception {
        Block full = s.chest(2, 0, Material.DIAMOND, 1);
        s.create(full, "Lleno");
        s.steve.interact(Action.RIGHT_CLICK_BLOCK, full);
        // A chest that still holds items opens normally, as the plain chest title shows.
        assertEquals("Chest", s.title());

        s.steve.closeInventory();
        TestServer.inventory(full).clear();
        s.steve.interact(Action.RIGHT_CLICK_BLOCK, full);
        // The chest created here has a 300-second timer, so the remaining time reads 4m 50s to 4m
        // 59s, or 5m 0s if less than a second has passed.
        assertTrue(s.lastMessage().matches("§cEl cofre está vacío. Regenerando en (4m 5\\ds|5m 0s)\\."), s.lastMessage());
        assertFalse(s.steve.hasOpenView());

        Block due = s.world.getBlockAt(0, 64, -2);
        TestServer.inventory(due).clear();
        // Lets the short timer of the pre-registered chest run out, so the next right click
        // regenerates it instead of reporting a countdown.
        Thread.sleep(1100);
        s.steve.interact(Action.RIGHT_CLICK_BLOCK, due);
        assertEquals("§8[§6Chessure§8] §aEl cofre en world,0,64,-2 se está regenerando.", s.lastMessage());
        assertEquals(new ItemStack(Material.DIAMOND, 3), TestServer.inventory(due).getItem(0));
        assertEquals("§a§lREGENERADO", s.hologramLines(due).get(0));
    }

    @Test
    void sneakLeftClickPicksTheChestUpAndPlacingItMovesIt() {
        Block chest = s.chest(-2, 0, Material.BREAD, 7);
        s.create(chest, "Movil");
        s.steve.setSneaking(true);
        // The first sneaking left click is expected to come back cancelled; the chest item is
        // looked for only after the second click.
        assertFalse(s.steve.interact(Action.LEFT_CLICK_BLOCK, chest));
        s.steve.interact(Action.LEFT_CLICK_BLOCK, chest);
        int slot = slotOf("Movil");
        assertEquals(1, s.steve.getInventory().getItem(slot).getAmount());
        assertEquals(Material.AIR, chest.getType());
        assertTrue(s.hologramLines(chest).isEmpty());

        Block target = s.world.getBlockAt(6, 64, 6);
        assertTrue(s.steve.placeBlock(target, slot));
        assertEquals(null, s.steve.getInventory().getItem(slot));
        // Moving re-keys the menu.yml entry from the old coordinates to the new ones and puts the
        // saved contents into the placed chest.
        assertFalse(s.yml("menu.yml").contains("chests.world,-2,64,0"));
        assertEquals("Movil", s.yml("menu.yml").getString("chests.world,6,64,6.name"));
        assertEquals(new ItemStack(Material.BREAD, 7), TestServer.inventory(target).getItem(0));
    }

    @Test
    void breakingNeedsPermissionAndDropsNothing() {
        Block chest = s.chest(2, 2, Material.APPLE, 2);
        s.create(chest, "Roca");
        s.steve.setOp(false);
        assertFalse(s.steve.breakBlock(chest));
        assertEquals("§cNo puedes romper cofres especiales.", s.lastMessage());
        assertEquals(Material.CHEST, chest.getType());

        s.steve.setPermission("kfs.chessure.break", true);
        assertTrue(s.steve.breakBlock(chest));
        assertEquals(Material.AIR, chest.getType());
        // No item entities may appear, so neither the chest block nor its contents drop.
        assertTrue(s.world.getEntities().stream().noneMatch(e -> e instanceof Item));
        assertTrue(s.hologramLines(chest).isEmpty());
    }

    @Test
    void sneakRightClickPointsAdminsToTheMenuAndRefusesOthers() {
        Block chest = s.chest(-2, 2, Material.APPLE, 2);
        s.create(chest, "Admin");
        s.steve.setSneaking(true);
        // Sneaking right clicks are cancelled for everyone; admins are pointed to /css menu, and
        // players with only the open permission are refused.
        assertFalse(s.steve.interact(Action.RIGHT_CLICK_BLOCK, chest));
        assertEquals("§8[§6Chessure§8] §4These options are under maintenance. Please try with /css menu", s.lastMessage());

        s.steve.setOp(false);
        s.steve.setPermission("kfs.chessure.open", true);
        assertFalse(s.steve.interact(Action.RIGHT_CLICK_BLOCK, chest));
        assertEquals("§cNo tienes permiso para editar cofres.", s.lastMessage());
    }

    @Test
    void playersWithoutPermissionAreRefused() {
        Block chest = s.chest(2, -2, Material.APPLE, 2);
        s.create(chest, "Privado");
        Block picked = s.chest(-2, -2, Material.APPLE, 2);
        s.create(picked, "Recogido");
        s.steve.setSneaking(true);
        // The chest is picked up while Steve is still op, which gives him an item to try placing
        // once op is taken away.
        s.steve.interact(Action.LEFT_CLICK_BLOCK, picked);
        s.steve.setOp(false);

        s.steve.performCommand("/css menu");
        assertEquals("§cNo tienes permiso para usar este comando.", s.lastMessage());

        s.steve.interact(Action.LEFT_CLICK_BLOCK, chest);
        assertEquals("§cNo tienes permiso para editar cofres.", s.lastMessage());
        // A refused sneaking left click must not pause the chest's timer.
        assertFalse(ChestManager.isChestPaused(chest.getLocation()));

        s.steve.setSneaking(false);
        assertFalse(s.steve.interact(Action.RIGHT_CLICK_BLOCK, chest));
        assertEquals("§cNo tienes permiso para abrir cofres especiales.", s.lastMessage());
        assertFalse(s.steve.hasOpenView());

        Block target = s.world.getBlockAt(8, 64, 8);
        assertFalse(s.steve.placeBlock(target, slotOf("Recogido")));
        assertEquals("§cNo tienes permiso para colocar cofres especiales.", s.lastMessage());
        assertEquals(Material.AIR, target.getType());
        // The refused placement leaves the picked-up chest's entry under its old key.
        assertTrue(s.yml("menu.yml").contains("chests.world,-2,64,-2"));
    }
}
