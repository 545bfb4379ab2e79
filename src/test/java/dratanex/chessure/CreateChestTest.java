/*
 * Walks the /css create flow on one shared server. Steve looks at a container, opens the creation
 * menu, sets the name, time and hologram by clicking its slots, and confirms. The tests check what
 * reaches menu.yml and the holograms. They also check the guards around it: empty chests,
 * duplicates, blocks that are not containers, cleaned names, a 30-second floor on the time, a
 * 30-second chat timeout and cleanup when the player quits.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: /css create registers the chest Steve looks at. */
class CreateChestTest {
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

    @Test
    void createNamesTimesAndSavesTheLookedAtChest() {
        Block chest = s.chest(2, 0, Material.DIAMOND, 3);
        s.steve.lookAt(chest);
        s.steve.performCommand("/css create");
        assertEquals("§8Crear Cofre Regenerable", s.title());
        // Slot 10 asks for the name in chat; the single tick lets the chat reply be handled before
        // the next click.
        s.click(10);
        s.steve.chat("Tesoro");
        s.tick(1);
        // Slot 12 raises the time from the 300-second default to 360, slot 16 turns the hologram
        // off, and slot 26 confirms.
        s.click(12);
        s.click(16);
        s.click(26);

        assertEquals("§a¡Cofre '§fTesoro§a' registrado exitosamente!", s.lastMessage());
        YamlConfiguration menu = s.yml("menu.yml");
        assertEquals("Tesoro", menu.getString("chests.world,2,64,0.name"));
        assertEquals(360, menu.getInt("chests.world,2,64,0.regen-time"));
        assertFalse(menu.getBoolean("chests.world,2,64,0.hologram"));
        // Each item line reads slot:material:amount:probability, built here from the three
        // diamonds placed in slot 0.
        assertEquals(List.of("0:DIAMOND:3:1.00"), menu.getStringList("chests.world,2,64,0.items"));
        assertTrue(s.hologramLines(chest).isEmpty());
    }

    @Test
    void itemsCanBeMovedIntoTheChestWhileItIsBeingCreated() {
        Block chest = s.chest(4, 0);
        s.steve.getInventory().setItem(0, new ItemStack(Material.GOLD_INGOT, 2));
        s.steve.lookAt(chest);
        s.steve.performCommand("/css create");
        s.click(13);
        s.steve.interact(Action.RIGHT_CLICK_BLOCK, chest);
        boolean moved = s.steve.click(27, ClickType.LEFT);
        // Quitting and rejoining before the checks shows that leaving mid-creation does not undo
        // items already moved into the chest.
        s.server.quit(s.steve);
        s.server.join("Steve", s.steve.getLocation());
        assertTrue(moved);
        assertEquals(new ItemStack(Material.GOLD_INGOT, 2), TestServer.inventory(chest).getItem(0));
    }

    @Test
    void emptyChestIsRefused() {
        s.create(s.chest(-2, 0), "Vacio");
        assertTrue(s.steve.getMessages().contains("§cError: No se puede registrar un cofre especial si está vacío."));
        assertFalse(s.yml("menu.yml").contains("chests.world,-2,64,0"));
        // Neither the file nor the in-memory config may hold the refused entry.
        assertFalse(Chessure.menu.getConfig().contains("chests.world,-2,64,0"));
    }

    @Test
    void nameIsCleanedAndCancelKeepsIt() {
        s.create(s.chest(0, 2, Material.APPLE, 1), "&cRojo" + "x".repeat(60));
        String name = s.yml("menu.yml").getString("chests.world,0,64,2.name");
        // The 66-character input loses its two-character colour code, leaving 64, and is cut to
        // 48: 4 for Rojo plus 44 x.
        assertEquals("Rojo" + "x".repeat(44), name);

        s.steve.lookAt(s.chest(0, -2, Material.APPLE, 1));
        s.steve.performCommand("/css create");
        s.click(10);
        s.steve.chat("cancelar");
        s.tick(1);
        assertEquals("§eCambio de nombre cancelado.", s.steve.getMessages().get(s.steve.getMessages().size() - 1));
        s.click(26);
        // After the cancel, confirming keeps the default name built from the player's name.
        assertEquals("Cofre de Steve", s.yml("menu.yml").getString("chests.world,0,64,-2.name"));
    }

    @Test
    void regenTimeStaysAtLeastThirtySeconds() {
        s.steve.lookAt(s.chest(2, 2, Material.APPLE, 1));
        s.steve.performCommand("/css create");
        for (int i = 0; i < 6; i++) {
            s.steve.click(12, ClickType.RIGHT);
        }
        s.click(26);
        // Starting from the 300-second default, six right clicks on the time slot must stop at 30
        // rather than going lower.
        assertEquals(30, s.yml("menu.yml").getInt("chests.world,2,64,2.regen-time"));
    }

    @Test
    void chatTimesOutAfterThirtySeconds() {
        s.steve.lookAt(s.chest(-2, 2, Material.APPLE, 1));
        s.steve.performCommand("/css create");
        s.click(10);
        // 600 ticks is 30 seconds at 20 ticks per second; after the timeout message the creation
        // menu is shown again.
        s.tick(600);
        assertEquals("§c¡Tiempo agotado para introducir el nombre!", s.lastMessage());
        assertEquals("§8Crear Cofre Regenerable", s.title());
        s.click(18);
    }

    @Test
    void quittingMidwayCleansUp() {
        Block chest = s.chest(2, -2, Material.APPLE, 1);
        s.steve.lookAt(chest);
        s.steve.performCommand("/css create");
        s.server.quit(s.steve);
        s.server.join("Steve", s.steve.getLocation());
        // Quitting must clear the pending name stored on the player under this key, and a new
        // create must open the menu again.
        assertNull(s.steve.getPersistentDataContainer().get(new NamespacedKey(Chessure.instance, "chest-creator-name"),
                PersistentDataType.STRING));
        s.steve.performCommand("/css create");
        assertEquals("§8Crear Cofre Regenerable", s.title());
        s.click(18);
    }

    @Test
    void createNeedsALookedAtUnregisteredChest() {
        // A looked-at block that is not a chest, barrel or shulker box is refused.
        s.steve.lookAt(s.world.getBlockAt(0, 63, 3));
        s.steve.performCommand("/css create");
        assertEquals("§c¡Debes mirar un cofre, barril o shulker para registrarlo!", s.lastMessage());

        s.create(s.chest(-2, -2, Material.APPLE, 1), "Uno");
        s.steve.performCommand("/css create");
        // A second create aimed at an already registered chest is refused.
        assertEquals("§c¡Este cofre ya está registrado!", s.lastMessage());
    }
}
