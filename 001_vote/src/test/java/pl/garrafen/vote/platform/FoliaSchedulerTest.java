/*
 * Checks that FoliaScheduler keeps seconds as seconds and that cancelAll stops a repeating task.
 */
package pl.garrafen.vote.platform;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class FoliaSchedulerTest {
    @Test
    void countsInSecondsAndCancelAllStopsEveryTask() throws Exception {
        FoliaScheduler scheduler = new FoliaScheduler(() -> null);
        AtomicInteger runs = new AtomicInteger();
        scheduler.runAsyncRepeating(runs::incrementAndGet, 1, 1);
        // At 0.6 s nothing has run, at 1.5 s one run has, and 1.2 s after cancelAll there is still
        // only one.
        Thread.sleep(600);
        assertEquals(0, runs.get());
        Thread.sleep(900);
        assertEquals(1, runs.get());
        scheduler.cancelAll();
        Thread.sleep(1200);
        assertEquals(1, runs.get());
    }
}
