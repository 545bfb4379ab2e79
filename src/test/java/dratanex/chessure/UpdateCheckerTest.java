/*
 * Runs a small HTTP server on this machine whose /version path answers with the value of latest
 * and counts each answer, then starts the plugin with no prepared files. Each test points
 * update-checker.url at that server and makes Steve leave and join again, so the check runs on
 * join. It then ticks the server until a message, a request or a log line shows that the check has
 * finished. One test expects the notice for a newer version; the other expects silence for an
 * equal version and for a path that returns an error.
 */
package dratanex.chessure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: an op who joins is told of a new version, read from a server on this machine. */
class UpdateCheckerTest {
    @TempDir
    static File folder;
    static TestServer s;
    static HttpServer web;
    /**
     * The handler runs on the HTTP server's own threads while the tests set this field, so it is
     * volatile so that handler threads see each new value.
     */
    static volatile String latest;
    static final AtomicInteger requests = new AtomicInteger();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; url() reads it back from getAddress().
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/version", exchange -> {
            byte[] body = (latest + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the body is written and the exchange closed, so a rise means the
            // plugin has had its full answer.
            requests.incrementAndGet();
        });
        web.start();
        s = new TestServer(folder).start();
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        web.stop(0);
    }

    /** Joins again and ticks until the condition holds (at most 5 s). */
    static void rejoinUntil(BooleanSupplier done) throws InterruptedException {
        // Leaving and joining again fires a new join, which is what triggers the update check.
        s.server.quit(s.steve);
        s.server.join("Steve", s.steve.getLocation());
        // At most 500 rounds of 10 ms sleep plus one tick, about 5 s. The sleep gives the request
        // time to finish off the server thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            s.tick(1);
        }
        // Two more ticks after the condition holds let any message that follows it arrive before
        // the caller compares message counts.
        s.tick(2);
        assertTrue(done.getAsBoolean());
    }

    static void url(String path) {
        Chessure.config.getConfig().set("update-checker.url", "http://127.0.0.1:" + web.getAddress().getPort() + path);
    }

    @Test
    void opIsToldOfADifferentVersion() throws Exception {
        latest = "2.0.0";
        url("/version");
        int before = s.steve.getMessages().size();
        rejoinUntil(() -> s.steve.getMessages().size() > before);
        // 1.0.0 is the running plugin's version, and 2.0.0 differs from it.
        assertEquals("§8[§6Chessure§8] §eHay una nueva versión de Chessure: §f2.0.0 §7(tienes la 1.0.0)", s.lastMessage());
    }

    @Test
    void sameVersionOrAFailingUrlTellsNothing() throws Exception {
        // Equal to the running version, so no notice is expected.
        latest = "1.0.0";
        url("/version");
        int before = s.steve.getMessages().size();
        int asked = requests.get();
        // No message should come, so the test waits for the request itself instead.
        rejoinUntil(() -> requests.get() > asked);
        // No context is registered for /missing, so the HTTP server answers 404.
        url("/missing");
        rejoinUntil(() -> logContains("Could not check for updates"));
        assertEquals(before, s.steve.getMessages().size());
    }

    static boolean logContains(String text) {
        try {
            return s.log().contains(text);
        } catch (IOException e) {
            return false;
        }
    }
}
