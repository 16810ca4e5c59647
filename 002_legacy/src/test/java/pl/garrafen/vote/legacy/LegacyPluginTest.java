/*
 * Runs the legacy plugin against a local VoteApiServer on port 18086 with key k and one-second
 * polling. Before enabling, it writes a claim journal naming one EXECUTED and one FAILED token for
 * votes still pending at the site, and joins Steve and Jon, so startup handling of the journal can
 * be checked alongside issuing, skipping, failure reports, admin edits, event listeners and
 * shutdown. Only the last test is ordered, because it stops the server and re-enables with no API
 * settings.
 */
package pl.garrafen.vote.legacy;

import static org.junit.jupiter.api.Assertions.*;
import static stubs.ServerRunner.await;
import static stubs.ServerRunner.console;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.*;

import pl.garrafen.vote.legacy.api.event.VoteRewardClaimEvent;
import stubs.ServerRunner;
import stubs.VoteApiServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LegacyPluginTest {
    static final File FOLDER = new File("plugins/GarraFenVoteLegacy");
    static VoteApiServer api;
    static String executed;
    static String failed;

    @BeforeAll
    static void start() throws Exception {
        api = new VoteApiServer(18086, "k");
        executed = api.vote("Jon", "vip");
        failed = api.vote("Jon", "vip");
        FOLDER.mkdirs();
        new File(FOLDER, "rewards.yml").delete();
        new File(FOLDER, "messages.yml").delete();
        long now = System.currentTimeMillis();
        // Journal lines read token|STATE|millis; journalledTokensAreOnlyReported expects the site
        // to get claim for the EXECUTED token and fail for the FAILED one.
        write("claims.journal", executed + "|EXECUTED|" + now + "\n" + failed + "|FAILED|" + now + "\n");
        write("config.yml", "api: {url: 'http://127.0.0.1:18086', key: k}\ncheck-interval: 1\n");
        console("join Steve");
        console("join Jon");
        ServerRunner.enable(LegacyPluginTest.class.getClassLoader());
    }

    static void write(String name, String text) throws Exception { Files.write(new File(FOLDER, name).toPath(), text.getBytes("UTF-8")); }

    @Test
    void issuesRewardAndEmptiesJournal() throws Exception {
        // The upper-case key VIP still yields the vip reward's give command.
        String token = api.vote("Steve", "VIP");
        assertTrue(await("server ran: give Steve emerald 5", 15));
        assertTrue(await("[Steve] chat: §aOtrzymales nagrode za oddany glos!", 5));
        assertTrue(await("claim {claimToken=" + token, 5));
        Thread.sleep(500);
        // Once claimed, the token must be gone from the journal.
        assertFalse(new String(Files.readAllBytes(new File(FOLDER, "claims.journal").toPath()), "UTF-8").contains(token));
    }

    @Test
    void journalledTokensAreOnlyReported() throws Exception {
        assertTrue(await("claim {claimToken=" + executed, 15));
        assertTrue(await("fail {claimToken=" + failed, 5));
        assertFalse(await("user Jon", 0));
    }

    @Test
    void offlineAndInvalidRewardsAreSkipped() throws Exception {
        // Olaf is offline, Bad.Name has a dot and v!p a character outside the key pattern; seven
        // seconds of polling leave all three without a state, and Olaf's is claimed once he joins.
        String offline = api.vote("Olaf", "vip");
        String badName = api.vote("Bad.Name", "vip");
        String badKey = api.vote("Steve", "v!p");
        Thread.sleep(7000);
        assertNull(api.state(offline));
        assertNull(api.state(badName));
        assertNull(api.state(badKey));
        console("join Olaf");
        assertTrue(await("claim {claimToken=" + offline, 5));
    }

    @Test
    void failedFetchIsLoggedAndPollingGoesOn() throws Exception {
        // Stopping the server makes the next fetch log a warning; a vote on a new server at the
        // same port must then be claimed.
        api.stop();
        assertTrue(await("[GarraFenVoteLegacy] WARNING: Nie udalo sie pobrac nagrod: ", 15));
        api = new VoteApiServer(18086, "k");
        assertTrue(await("claim {claimToken=" + api.vote("Steve", "vip"), 15));
    }

    @Test
    void adminCommandEditsCatalog() throws Exception {
        // The key Gold is stored as gold and the leading slash dropped, as the list output shows;
        // {player}, {claim} and {reward} expand to the name, token and key.
        console("garrafenvote add Gold /say {player} {claim} {reward}");
        console("garrafenvote list gold");
        assertTrue(await("Komendy nagrody: [say {player} {claim} {reward}]", 0));
        String token = api.vote("Steve", "gold");
        assertTrue(await("server ran: say Steve " + token + " gold", 15));
        console("garrafenvote clear gold");
        // After clear, gold falls back to the default diamond command.
        api.vote("Steve", "gold");
        assertTrue(await("server ran: give Steve diamond 1", 15));
        // An entry appended to rewards.yml is used only after reload.
        Files.write(new File(FOLDER, "rewards.yml").toPath(), "silver: {commands: [say reloaded]}\n".getBytes(), StandardOpenOption.APPEND);
        console("garrafenvote reload");
        api.vote("Steve", "silver");
        assertTrue(await("server ran: say reloaded", 15));
        console("garrafenvote add b@d x");
        assertTrue(await("Blad: Reward key must match [a-z0-9_-]{1,64}", 0));
    }

    @Test
    void listenersCancelOrChangeCommands() throws Exception {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onClaim(VoteRewardClaimEvent event) {
                String player = event.getReward().getPlayer();
                // Cancelling Cid's event leaves his token pending, Dee's first command is
                // replaced, and Eve's added line with a newline makes the site get a fail report
                // while no user Eve line is expected.
                event.setCancelled(player.equals("Cid"));
                if (player.equals("Dee")) event.getCommands().set(0, "say changed");
                if (player.equals("Eve")) event.getCommands().add("bad\nline");
            }
        }, null);
        console("join Cid");
        console("join Dee");
        console("join Eve");
        String cancelled = api.vote("Cid", "vip");
        String bad = api.vote("Eve", "vip");
        api.vote("Dee", "vip");
        assertTrue(await("server ran: say changed", 15));
        assertTrue(await("{\"reason\":\"Reward event supplied an invalid command\"}", 5));
        assertEquals("failed", api.state(bad));
        assertFalse(await("user Eve", 0));
        assertNull(api.state(cancelled));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void startsWithDefaultsAndStopsEverything() throws Exception {
        assertTrue(new File(FOLDER, "messages.yml").isFile() && new File(FOLDER, "rewards.yml").isFile());
        console("stop");
        Thread.sleep(500);
        // After stop the I/O thread must be gone.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("GarraFenVote-IO")));
        // A config without API settings must log the warning and leave a new vote unclaimed.
        write("config.yml", "check-interval: 1\n");
        ServerRunner.enable(LegacyPluginTest.class.getClassLoader());
        assertTrue(await("[GarraFenVoteLegacy] WARNING: Brak api.url lub api.key w config.yml", 0));
        String token = api.vote("Steve", "vip");
        Thread.sleep(6500);
        assertNull(api.state(token));
        console("stop");
        api.stop();
    }
}
