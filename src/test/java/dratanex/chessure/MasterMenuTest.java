/*
 * Exercises the /css menu screens on one shared server. These are the main menu, the chest manager
 * list with its left-click editor and right-click delete, and the particle menu with its preview
 * and apply. Helpers open the list, find a chest by the location line in its lore, and count the
 * particles spawned over a number of ticks. The server and files carry over between tests, so each
 * test creates its own chest at its own coordinates.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2, 4, 5 and 6: the admin menu of /css menu. */
class MasterMenuTest {
    @TempDir
    static File folder;
    static TestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = new TestServer(folder).start();
    }

    @BeforeEach
    void closeViews() {
        s.steve.closeInventory();
    }

    /** Opens the Chest Manager and clicks the chest listed at the location key. */
    static void clickChest(String key, ClickType click) {
        s.steve.performCommand("/css menu");
        s.click(10);
        clickChestInOpenList(key, click);
    }

    static void clickChestInOpenList(String key, ClickType click) {
        // Only the first 45 slots are searched for chest entries; a chest not found among them
        // fails the test.
        for (int slot = 0; slot < 45; slot++) {
            ItemStack item = s.steve.getOpenInventory().getTopInventory().getItem(slot);
            if (item != null && item.getItemMeta().getLore().contains("§7Location: §f" + key)) {
                s.steve.click(slot, click);
                return;
            }
        }
        throw new AssertionError("Chest not listed: " + key);
    }

    static int spawns(Particle particle, int ticks) {
        // The first read empties the counts, so the second read holds only the particles from
        // these ticks.
        s.world.takeParticleCounts();
        s.tick(ticks);
        return s.world.takeParticleCounts().getOrDefault(particle, 0);
    }

    @Test
    void mainMenuShowsVersionAndHologramsIsUnderDevelopment() {
        s.steve.performCommand("/css menu");
        assertEquals("§8§lChessure §3Administration", s.title());
        assertEquals("§7Version: 1.0.0", s.steve.getOpenInventory().getTopInventory().getItem(4).getItemMeta().getLore().get(0));
        s.click(14);
        assertEquals("§eHologram management is under development.", s.lastMessage());
        assertFalse(s.steve.hasOpenView());
    }

    @Test
    void clicksInAnotherPluginsDarkGrayMenuAreLeftAlone() {
        s.steve.openInventory(Bukkit.createInventory(null, 9, "§8Banco"));
        s.steve.getOpenInventory().getTopInventory().setItem(0, new ItemStack(Material.GOLD_INGOT));
        // The click must not be cancelled, because a dark gray title alone does not make a menu
        // this plugin's.
        assertTrue(s.steve.click(0, ClickType.LEFT));
    }

    @Test
    void editorRenamesRetimesTogglesAndSaves() {
        Block chest = s.chest(2, 0, Material.DIAMOND, 1);
        s.create(chest, "Viejo");
        clickChest("world,2,64,0", ClickType.LEFT);
        assertEquals("§8Editing Chest", s.title());
        s.click(10);
        s.steve.chat("Nuevo");
        s.tick(1);
        assertEquals("§8Editing Chest", s.title());
        // Unlike in the creation menu, one left click on slot 12 here adds 30 seconds, so the
        // 300-second default becomes 330.
        s.click(12);
        // Slot 31 saves, and the hologram text follows the new name at once.
        s.click(31);

        assertEquals("§aChanges saved successfully!", s.steve.getMessages().get(s.steve.getMessages().size() - 1));
        YamlConfiguration menu = s.yml("menu.yml");
        assertEquals("Nuevo", menu.getString("chests.world,2,64,0.name"));
        assertEquals(330, menu.getInt("chests.world,2,64,0.regen-time"));
        assertEquals("§eNuevo", s.hologramLines(chest).get(0));

        clickChest("world,2,64,0", ClickType.LEFT);
        // Slot 16 turns the hologram off, and saving removes the floating lines.
        s.click(16);
        s.click(31);
        assertFalse(s.yml("menu.yml").getBoolean("chests.world,2,64,0.hologram"));
        assertTrue(s.hologramLines(chest).isEmpty());
    }

    @Test
    void editorDiscardReloadsTheFile() {
        s.create(s.chest(-2, 0, Material.DIAMOND, 1), "Guardado");
        clickChest("world,-2,64,0", ClickType.LEFT);
        s.click(10);
        s.steve.chat("Descartado");
        s.tick(1);
        s.click(12);
        // Slot 29 discards: the menu config is reloaded from disk, so the renamed and retimed
        // values held in memory are dropped.
        s.click(29);
        assertEquals("§cChanges discarded.", s.steve.getMessages().get(s.steve.getMessages().size() - 1));
        assertEquals("Guardado", Chessure.menu.getConfig().getString("chests.world,-2,64,0.name"));
        assertEquals(300, Chessure.menu.getConfig().getInt("chests.world,-2,64,0.regen-time"));
    }

    @Test
    void deleteRemovesTheChestItsHologramAndParticles() {
        Block chest = s.chest(0, 2, Material.DIAMOND, 1);
        s.create(chest, "Borrar");
        s.steve.performCommand("/css menu");
        s.click(12);
        // In the particle menu, a shift left click on slot 1 picks that effect to apply, and
        // clicking a chest in the list then attaches it.
        s.steve.click(1, ClickType.SHIFT_LEFT);
        clickChestInOpenList("world,0,64,2", ClickType.LEFT);
        assertTrue(spawns(Particle.HEART, 5) > 0);
        s.create(s.chest(-2, 2, Material.DIAMOND, 1), "Otro");

        // A right click in the chest list deletes the entry, its hologram and its running
        // particles.
        clickChest("world,0,64,2", ClickType.RIGHT);
        assertEquals("§aChest at '§fworld,0,64,2§a' and its effects have been deleted.", s.lastMessage());
        assertFalse(s.yml("menu.yml").contains("chests.world,0,64,2"));
        assertTrue(s.hologramLines(chest).isEmpty());
        assertEquals(0, spawns(Particle.HEART, 5));
    }

    @Test
    void particlesPreviewForFiveSecondsAndApplyToAChest() {
        s.create(s.chest(0, -2, Material.DIAMOND, 1), "Chispas");
        s.steve.performCommand("/css menu");
        s.click(12);
        assertEquals("§eflame", s.slotName(0));
        s.click(0);
        // A left click previews the effect once per tick for 100 ticks, which is five seconds, and
        // then stops.
        assertEquals(100, spawns(Particle.FLAME, 100));
        assertEquals(0, spawns(Particle.FLAME, 5));

        s.steve.click(0, ClickType.SHIFT_LEFT);
        assertTrue(s.title().startsWith("§8Chest Manager"));
        clickChestInOpenList("world,0,64,-2", ClickType.LEFT);
        // Applying stores the effect's name and an enabled flag under the chest's particles
        // section.
        assertEquals(Map.of("name", "flame", "enabled", true),
                s.yml("menu.yml").getConfigurationSection("chests.world,0,64,-2.particles").getValues(false));
        assertTrue(spawns(Particle.FLAME, 5) > 0);
    }
}
