/*
 * Runs the plugin against a local VoteApiServer on port 18085 with key k and one-second polling,
 * checking issued commands, failure reports, player notifications, recovery after the API goes
 * down and that stopping ends polling. All tests share the server started once in @BeforeAll; only
 * the stop test carries an order, last, because it shuts the server down.
 */
package pl.garrafen.vote;

import static org.junit.jupiter.api.Assertions.*;
import static stubs.ServerRunner.await;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.*;

import stubs.ServerRunner;
import stubs.VoteApiServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VotePluginTest {
    static final Path FOLDER = Path.of("plugins/GarraFenVote");
    static VoteApiServer api;

    static void start(String config, String rewards) throws Exception {
        api = new VoteApiServer(18085, "k");
        Files.createDirectories(FOLDER);
        // Deleting rewards.yml first lets a null rewards argument mean the bundled default, which
        // onEnable copies when the file is absent.
        Files.deleteIfExists(FOLDER.resolve("rewards.yml"));
        if (rewards != null) Files.writeString(FOLDER.resolve("rewards.yml"), rewards);
        Files.writeString(FOLDER.resolve("config.yml"), "api: {url: 'http://127.0.0.1:18085', key: k}\ncheck-interval: 1\n" + config);
        ServerRunner.enable(VotePluginTest.class.getClassLoader());
    }

    @BeforeAll
    static void start() throws Exception {
        // require-player-online false lets Alex, who never joins, still get his reward.
        start("require-player-online: false\nnotifications: {boss-bar: {color: blue, seconds: 1}}\n", null);
        ServerRunner.console("join Steve");
    }

    @Test
    void issuesCommandsOrDefaultAndReportsFailures() throws Exception {
        String vip = api.vote("Steve", "vip");
        String other = api.vote("Alex", "nokey");
        // The space in Bad Name makes the site get a fail report for this token.
        String badName = api.vote("Bad Name", "vip");
        assertTrue(await("server ran: give Alex minecraft:diamond 1", 15));
        assertTrue(await("server ran: give Steve minecraft:emerald 5", 5));
        assertTrue(await("claim {claimToken=" + other, 5));
        assertTrue(await("claim {claimToken=" + vip, 5));
        assertTrue(await("{\"reason\":\"Invalid player name for reward key vip\"}", 5));
        assertEquals("failed", api.state(badName));
    }

    @Test
    void notifiesThePlayer() throws Exception {
        api.vote("Steve", "vip");
        assertTrue(await("[Steve] chat: §a[GłosujMC] Otrzymałeś nagrodę za oddany głos!", 15));
        assertTrue(await("[Steve] ACTION_BAR: Nagroda za głos została przyznana!", 5));
        assertTrue(await("[Steve] boss bar BLUE: §aDziękujemy za głos!", 5));
        assertTrue(await("[Steve] boss bar removed: §aDziękujemy za głos!", 5));
    }

    @Test
    void failedPollIsLoggedAndPollingGoesOn() throws Exception {
        // With the API down the next poll logs a warning; a vote on a new server at the same port
        // must then be claimed.
        api.stop();
        assertTrue(await("[GarraFenVote] WARNING: Błąd pobierania nagród: ", 15));
        api = new VoteApiServer(18085, "k");
        assertTrue(await("claim {claimToken=" + api.vote("Steve", "vip"), 15));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void startsWithDefaultsAndStopsPolling() throws Exception {
        assertTrue(await("[GarraFenVote] INFO: Używam standardowego schedulera Bukkit/Paper.", 0));
        assertTrue(Files.isRegularFile(FOLDER.resolve("rewards.yml")));
        ServerRunner.console("stop");
        // A vote after stop that still has no state 2.5 seconds later shows polling has ended.
        String token = api.vote("Steve", "vip");
        Thread.sleep(2500);
        assertNull(api.state(token));
        api.stop();
    }
}
