/*
 * Calls the vote site's HTTP API with blocking HttpURLConnection requests, all run on one thread
 * named GarraFenVote-IO, so they go one at a time in submission order. submit wraps each blocking
 * call in a CompletableFuture and turns any exception into a failed one; request does one exchange
 * and maps the status; runIo lets callers queue their own blocking I/O on the same thread. After
 * shutdown, queued work still runs but new calls get a failed future.
 */
package pl.garrafen.vote.legacy.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;

import pl.garrafen.vote.legacy.api.PendingReward;

/**
 * Client of the vote site's API, on one I/O thread of its own. No method throws: every failure
 * completes the returned future exceptionally.
 */
public final class LegacyApiClient {
    private static final Gson GSON = new Gson();
    private final String baseUrl;
    private final String apiKey;
    private final ExecutorService io = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "GarraFenVote-IO"));

    /**
     * Like Runnable but may throw IOException, which runIo passes on as a failed future.
     */
    public interface IoAction {
        void run() throws IOException;
    }

    public LegacyApiClient(String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    public CompletableFuture<Void> heartbeat(String pluginVersion, String serverVersion, int onlinePlayers) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("pluginVersion", pluginVersion);
        body.put("serverVersion", serverVersion);
        body.put("onlinePlayers", onlinePlayers);
        return runIo(() -> request("POST", "/heartbeat", body, false));
    }

    public CompletableFuture<List<PendingReward>> pendingRewards() {
        // An empty body, returned as "", parses to null and Arrays.asList throws, which submit
        // turns into a failed future.
        return submit(() -> Arrays.asList(GSON.fromJson(request("GET", "/rewards/pending", null, false), PendingReward[].class)));
    }

    /** False when the token is unknown or no longer pending. */
    public CompletableFuture<Boolean> claim(String claimToken) {
        return submit(() -> request("POST", "/rewards/" + claimToken + "/claim", null, true) != null);
    }

    public CompletableFuture<Boolean> fail(String claimToken, String reason) {
        // Collections.singletonMap accepts a null reason, unlike Map.of.
        return submit(() -> request("POST", "/rewards/" + claimToken + "/fail", Collections.singletonMap("reason", reason), true) != null);
    }

    public CompletableFuture<Void> runIo(IoAction action) {
        return submit(() -> {
            action.run();
            return null;
        });
    }

    public void shutdown() {
        io.shutdown();
    }

    private <T> CompletableFuture<T> submit(Callable<T> call) {
        CompletableFuture<T> future = new CompletableFuture<T>();
        try {
            io.execute(() -> {
                try {
                    future.complete(call.call());
                } catch (Exception exception) {
                    future.completeExceptionally(exception);
                }
            });
        } catch (RuntimeException exception) {
            future.completeExceptionally(exception);
        }
        return future;
    }

    /** The answer's body; null for 404 and 409 when the caller takes them as "not pending". */
    private String request(String method, String path, Object body, boolean notPendingAllowed) throws IOException {
        // A bad or empty base URL throws MalformedURLException here, an IOException, so the future
        // fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Authorization", "Bearer " + apiKey);
        if (body != null) {
            // Output must be enabled before getOutputStream, or the body can't be written.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        if (notPendingAllowed && (status == 404 || status == 409)) return null;
        // Only 2xx passes: 201 / 100 is 2, while 302 or 503 throw.
        if (status / 100 != 2) throw new IOException("HTTP " + status);
        // The \A delimiter makes the whole stream one token; an empty body has none, so "" is
        // returned.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }
}
