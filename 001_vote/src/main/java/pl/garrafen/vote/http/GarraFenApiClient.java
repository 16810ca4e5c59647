/*
 * Calls the vote site's HTTP API with java.net.http's asynchronous client. Every public method
 * goes through send, which adds the bearer key, serialises any body with Gson and maps the status
 * onto the returned future; each method then turns the body into its own result. Base URL and key
 * are fixed at construction, and one client and one Gson instance serve all calls.
 */
package pl.garrafen.vote.http;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.Gson;

import pl.garrafen.vote.api.PendingReward;

/**
 * Client of the vote site's API. No method throws: every failure completes the returned future
 * exceptionally, so the caller's callback always runs.
 */
public final class GarraFenApiClient {
    private static final Gson GSON = new Gson();
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final String baseUrl;
    private final String apiKey;

    public GarraFenApiClient(String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    public CompletableFuture<Void> heartbeat(String pluginVersion, String serverVersion, int onlinePlayers) {
        Map<String, Object> body = Map.of("pluginVersion", pluginVersion, "serverVersion", serverVersion, "onlinePlayers", onlinePlayers);
        return send("POST", "/heartbeat", body, false).thenApply(answer -> null);
    }

    public CompletableFuture<List<PendingReward>> pendingRewards() {
        // An empty body parses to null and Arrays.asList then throws, which fails the future; an
        // empty JSON array gives an empty list.
        return send("GET", "/rewards/pending", null, false).thenApply(answer -> Arrays.asList(GSON.fromJson(answer, PendingReward[].class)));
    }

    /** False when the token is unknown or no longer pending. */
    public CompletableFuture<Boolean> claim(String claimToken) {
        // A null body from send means 404 or 409, so false; any 2xx, even with an empty body,
        // gives true.
        return send("POST", "/rewards/" + claimToken + "/claim", null, true).thenApply(answer -> answer != null);
    }

    public CompletableFuture<Boolean> fail(String claimToken, String reason) {
        // String.valueOf turns a null reason into the text null, because Map.of rejects null
        // values.
        return send("POST", "/rewards/" + claimToken + "/fail", Map.of("reason", String.valueOf(reason)), true).thenApply(answer -> answer != null);
    }

    /** The answer's body; null for 404 and 409 when the caller takes them as "not pending". */
    private CompletableFuture<String> send(String method, String path, Object body, boolean notPendingAllowed) {
        // URI.create or the builder can throw for a bad base URL or method; catching here keeps
        // the no-throw rule by failing the future instead.
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                    .timeout(Duration.ofSeconds(15))
                    .header("Authorization", "Bearer " + apiKey)
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                    .build();
            return http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
                int status = response.statusCode();
                if (notPendingAllowed && (status == 404 || status == 409)) {
                    return null;
                }
                // Only 2xx passes: 204 / 100 is 2, while 302 gives 3 and 500 gives 5, and both are
                // thrown inside thenApply so the future fails.
                if (status / 100 != 2) {
                    throw new IllegalStateException("HTTP " + status);
                }
                return response.body();
            });
        } catch (RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }
}
