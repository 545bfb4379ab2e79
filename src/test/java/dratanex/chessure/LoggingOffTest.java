/*
 * Starts a fresh server whose config.yml sets enable-logs to false, registers a chest, and checks
 * that the chest is saved while no logs folder is created.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16, switched off: with logging.enable-logs false no log file is written. */
class LoggingOffTest {
    /**
     * Not static, so the test gets its own data folder with no logs left over from other servers.
     */
    @TempDir
    File folder;

    @Test
    void noLogFileWhenLoggingIsOff() throws Exception {
        TestServer s = new TestServer(folder, "config.yml", TestServer.defaultConfig("enable-logs: true", "enable-logs: false")).start();
        s.create(s.chest(2, 0, Material.APPLE, 1), "Silencio");
        assertEquals("Silencio", s.yml("menu.yml").getString("chests.world,2,64,0.name"));
        assertFalse(new File(s.data, "logs").exists());
    }
}
