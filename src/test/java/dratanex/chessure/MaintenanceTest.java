/*
 * Starts a server with maintenance on, one chest registered in menu.yml and a matching entry in
 * holograms.yml. It checks that players are refused and that timed refills are held back. Once an
 * op switches maintenance off from the admin menu, the next regeneration pass fills the chest.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: maintenance mode, on at start from config.yml, then turned off from the menu. */
class MaintenanceTest {
    @TempDir
    File folder;

    @Test
    void maintenanceKeepsPlayersOutAndHoldsTimedRegenerationUntilTurnedOff() throws Exception {
        TestServer s = new TestServer(folder, "config.yml", TestServer.defaultConfig("maintenance-mode: false", "maintenance-mode: true"),
                "menu.yml", TestServer.chestEntry("world,2,64,0", "Cerrado", 1, "0:DIAMOND:3:1.00"),
                "holograms.yml", "world,2,64,0:\n  world: world\n  x: 2.0\n  y: 64.0\n  z: 0.0\n  chestName: Cerrado\n  time: 0m 1s\n");
        Block chest = s.chest(2, 0);
        s.start();
        assertEquals("§c§lMANTENIMIENTO", s.hologramLines(chest).get(0));

        s.steve.setOp(false);
        assertFalse(s.steve.interact(Action.RIGHT_CLICK_BLOCK, chest));
        assertEquals("§8[§6Chessure§8] §cLos cofres están en mantenimiento. Vuelve más tarde.", s.lastMessage());

        // The sleep lets the chest's timer expire and the 20 ticks run the regeneration task once,
        // yet the chest stays empty and the blocked refill is logged.
        Thread.sleep(1100);
        s.tick(20);
        assertNull(TestServer.inventory(chest).getItem(0));
        assertTrue(s.log().contains("[CHEST-REGEN-BLOCKED] Location: world,2,64,0"));

        s.steve.setOp(true);
        s.steve.performCommand("/css menu");
        // Slot 16 of the main menu switches maintenance off and writes that back to config.yml.
        s.click(16);
        assertEquals("§eMaintenance mode has been §cdeactivated.", s.lastMessage());
        assertFalse(s.yml("config.yml").getBoolean("chest-regen.maintenance-mode"));
        s.tick(20);
        assertEquals(Material.DIAMOND, TestServer.inventory(chest).getItem(0).getType());
    }
}
