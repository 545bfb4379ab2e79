package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16, switched off: with logging.enable-logs false no log file is written. */
class LoggingOffTest {
    @TempDir
    File folder;

    @Test
    void noLogFileWhenLoggingIsOff() throws Exception {
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8)
                .replace("enable-logs: true", "enable-logs: false");
        TestServer s = new TestServer(folder, "config.yml", config).start();
        s.create(s.chest(2, 0, Material.APPLE, 1), "Silencio");
        assertEquals("Silencio", s.yml("menu.yml").getString("chests.world,2,64,0.name"));
        assertFalse(new File(s.data, "logs").exists());
    }
}
