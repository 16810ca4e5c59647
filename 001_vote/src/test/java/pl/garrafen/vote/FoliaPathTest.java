/*
 * Checks on the Folia path that rewards for an offline player stay pending until he joins, and are
 * then issued or reported as failed.
 */
package pl.garrafen.vote;

import static org.junit.jupiter.api.Assertions.*;
import static pl.garrafen.vote.VotePluginTest.api;
import static stubs.ServerRunner.await;

import org.junit.jupiter.api.Test;

import stubs.ServerRunner;

/** Runs with the Folia marker jar on the class path (see pom.xml). */
class FoliaPathTest {
    @Test
    void offlinePlayersRewardWaitsForJoinOnFoliaPath() throws Exception {
        // Colour plaid is configured, yet the boss bar later shows GREEN; rewards.yml defines only
        // vip, so nokey has no commands.
        VotePluginTest.start("notifications: {boss-bar: {color: plaid}}\n", "vip: {commands: ['say hi {player}']}\n");
        assertTrue(await("Wykryto Folię — używam schedulerów regionalnych.", 1));
        String offline = api.vote("Olaf", "vip");
        String noCommands = api.vote("Olaf", "nokey");
        // Seven seconds of one-second polling leave both tokens without a state, and status counts
        // them as 2.
        Thread.sleep(7000);
        assertNull(api.state(offline));
        assertNull(api.state(noCommands));
        ServerRunner.console("garrafenvote status");
        assertTrue(await("Oczekujące nagrody (ostatnie sprawdzenie): 2", 1));

        ServerRunner.console("join Olaf");
        assertTrue(await("server ran: say hi Olaf", 5));
        assertTrue(await("[Olaf] boss bar GREEN: ", 5));
        assertTrue(await("claim {claimToken=" + offline, 5));
        assertTrue(await("{\"reason\":\"No commands for reward key nokey\"}", 5));
        assertEquals("failed", api.state(noCommands));
        ServerRunner.console("stop");
    }
}
