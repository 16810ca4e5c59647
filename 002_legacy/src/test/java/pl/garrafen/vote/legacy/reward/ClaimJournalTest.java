/*
 * Checks that ClaimJournal, loading a file of token|state|epoch-millis rows, keeps only the
 * well-formed current row and drops the other four, and that markFailed and remove reach the file.
 */
package pl.garrafen.vote.legacy.reward;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimJournalTest {
    @Test
    void reloadsValidRowsAndDropsCorruptAndExpiredOnes(@TempDir File folder) throws Exception {
        File file = new File(folder, "claims.journal");
        long now = System.currentTimeMillis();
        Files.write(file.toPath(), ("token-ok|EXECUTED|" + now + "\ntoken-old|EXECUTING|1\ntoken-no|EXECUTED|\nshort|FAILED|" + now
            + "\ntoken-bad|DONE|" + now + "\n").getBytes());
        ClaimJournal journal = new ClaimJournal(file);
        assertEquals(ClaimJournal.State.EXECUTED, journal.getState("token-ok"));
        for (String token : new String[] {"token-old", "token-no", "short", "token-bad"}) assertNull(journal.getState(token));
        journal.markFailed("token-new");
        journal.remove("token-ok");
        // A second journal is opened on the same file without closing the first, so both changes
        // must already be written when each call returns.
        ClaimJournal reloaded = new ClaimJournal(file);
        assertEquals(ClaimJournal.State.FAILED, reloaded.getState("token-new"));
        assertNull(reloaded.getState("token-ok"));
    }
}
