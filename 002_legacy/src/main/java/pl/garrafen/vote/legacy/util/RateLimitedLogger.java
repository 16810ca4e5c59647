/*
 * Logs a warning for each key at most once per interval, keeping the last logged time of every key
 * in a concurrent map.
 */
package pl.garrafen.vote.legacy.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

public final class RateLimitedLogger {
    private final Logger logger;
    private final long intervalMillis;
    private final ConcurrentMap<String, Long> lastLogs = new ConcurrentHashMap<String, Long>();

    public RateLimitedLogger(Logger logger, long intervalMillis) {
        this.logger = logger;
        this.intervalMillis = intervalMillis;
    }

    public void warning(String key, String message) {
        long now = System.currentTimeMillis();
        // Only the first caller for a key gets null back, so that caller logs at once. With an
        // interval of 1000 and a log at 5000, a call at 5600 is skipped and a call at 6000 logs.
        Long previous = lastLogs.putIfAbsent(key, now);
        if (previous == null) {
            logger.warning(message);
            return;
        }
        // Only the thread that wins the atomic replace logs for this interval.
        if (now - previous.longValue() >= intervalMillis && lastLogs.replace(key, previous, now)) {
            logger.warning(message);
        }
    }

    /**
     * After clearing, the next warning for any key logs at once.
     */
    public void clear() {
        lastLogs.clear();
    }
}
