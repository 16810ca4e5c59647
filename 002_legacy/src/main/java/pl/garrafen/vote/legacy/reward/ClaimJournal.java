/*
 * Keeps a small on-disk record of claim tokens and their execution state, so a reward whose
 * commands already ran is not run again after a crash. The constructor loads the file and prunes
 * it. Each mark method and remove updates the in-memory map under the instance lock, then rewrites
 * the whole file through SafeFiles.atomicWrite as one 'token|STATE|millis' row per token. Entries
 * older than thirty days are dropped, and past 10,000 entries the oldest go first.
 */
package pl.garrafen.vote.legacy.reward;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.garrafen.vote.legacy.util.SafeFiles;

/**
 * Small crash-recovery journal for the window between local command execution
 * and remote claim confirmation.
 *
 * It stores only claim tokens, states and timestamps, never player names or commands.
 */
public final class ClaimJournal {
    /**
     * Cap applied by prune: with 10,003 entries left after the age pass, removeCount is 3 and the
     * three smallest timestamps are dropped.
     */
    private static final int MAX_ENTRIES = 10_000;
    /** 30 days. */
    private static final long RETENTION_MILLIS = 30L * 24L * 60L * 60L * 1000L;

    /**
     * EXECUTING is written before commands run, EXECUTED after they succeed and FAILED after one
     * throws; a token with no entry reads as null from getState.
     */
    public enum State { EXECUTING, EXECUTED, FAILED }

    private static final class Entry {
        private final State state;
        private final long timestamp;
        private Entry(State state, long timestamp) { this.state = state; this.timestamp = timestamp; }
    }

    private final File file;
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public ClaimJournal(File file) throws IOException {
        this.file = file;
        load();
    }

    public State getState(String claimToken) {
        Entry entry = entries.get(claimToken);
        return entry == null ? null : entry.state;
    }

    /**
     * Only this mark prunes, so retention and the size cap are enforced when a new execution
     * starts, before the file is rewritten.
     */
    public synchronized void markExecuting(String claimToken) throws IOException {
        validateToken(claimToken);
        entries.put(claimToken, new Entry(State.EXECUTING, System.currentTimeMillis()));
        prune(); persist();
    }

    public synchronized void markExecuted(String claimToken) throws IOException {
        validateToken(claimToken);
        entries.put(claimToken, new Entry(State.EXECUTED, System.currentTimeMillis()));
        persist();
    }

    public synchronized void markFailed(String claimToken) throws IOException {
        validateToken(claimToken);
        entries.put(claimToken, new Entry(State.FAILED, System.currentTimeMillis()));
        persist();
    }

    /**
     * Rewrites the file only when the token was present, so removing an unknown token costs no
     * disk write.
     */
    public synchronized void remove(String claimToken) throws IOException {
        if (entries.remove(claimToken) != null) persist();
    }

    private void load() throws IOException {
        // A missing file means an empty journal, not an error.
        if (!file.isFile()) return;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // The -1 limit keeps trailing empty fields, so 'abc12345|EXECUTED|' yields three parts
            // and then fails parseLong rather than being miscounted.
            String[] parts = line.split("\\|", -1);
            if (parts.length != 3 || !validToken(parts[0])) continue;
            try {
                // An unknown state name makes State.valueOf throw IllegalArgumentException, and a
                // bad number makes parseLong throw NumberFormatException, which extends it; both
                // are caught below.
                entries.put(parts[0], new Entry(State.valueOf(parts[1]), Long.parseLong(parts[2])));
            } catch (IllegalArgumentException ignored) {
                // Corrupt rows are ignored; valid rows remain recoverable.
            }
        }
        // Rows dropped here disappear from the file only at the next persist.
        prune();
    }

    private void prune() {
        long threshold = System.currentTimeMillis() - RETENTION_MILLIS;
        for (Map.Entry<String, Entry> item : entries.entrySet()) {
            // The two-argument remove deletes only if the key still maps to this exact entry, so a
            // newer entry for the same token survives.
            if (item.getValue().timestamp < threshold) entries.remove(item.getKey(), item.getValue());
        }
        // Past the size cap, the oldest timestamps go first.
        if (entries.size() <= MAX_ENTRIES) return;
        List<Map.Entry<String, Entry>> sorted = new ArrayList<>(entries.entrySet());
        sorted.sort(Comparator.comparingLong(value -> value.getValue().timestamp));
        int removeCount = sorted.size() - MAX_ENTRIES;
        for (int index = 0; index < removeCount; index++) {
            Map.Entry<String, Entry> item = sorted.get(index);
            entries.remove(item.getKey(), item.getValue());
        }
    }

    private void persist() throws IOException {
        // Tokens are sorted so the row order depends only on the map contents, not on hash order.
        List<String> tokens = new ArrayList<>(entries.keySet());
        Collections.sort(tokens);
        StringBuilder output = new StringBuilder(tokens.size() * 96);
        for (String token : tokens) {
            Entry entry = entries.get(token);
            // Skips a token whose entry is gone between the key snapshot and this read.
            if (entry == null) continue;
            output.append(token).append('|').append(entry.state.name())
                .append('|').append(entry.timestamp).append('\n');
        }
        SafeFiles.atomicWrite(file, output.toString());
    }

    private static void validateToken(String token) {
        if (!validToken(token)) throw new IllegalArgumentException("Invalid claim token format");
    }

    private static boolean validToken(String token) {
        // The allowed characters exclude '|' and line breaks, which keeps rows parseable; e.g.
        // 'abc-1234' passes while the six-character 'abc123' does not.
        return token != null && token.matches("[A-Za-z0-9_-]{8,80}");
    }
}
