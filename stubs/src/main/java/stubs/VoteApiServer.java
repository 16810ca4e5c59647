// Stand-in for the vote site's API server (../shared/api.md) on 127.0.0.1, rewards kept in memory.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class VoteApiServer {
    private static final Gson GSON = new Gson();
    private final String key;
    private final HttpServer server;
    /** Rewards by claim token, each with its state: pending, claimed or failed. */
    private final Map<String, Map<String, String>> rewards = new LinkedHashMap<>();

    public VoteApiServer(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        VoteApiServer api = new VoteApiServer(Integer.parseInt(args[0]), args[1]);
        Scanner in = new Scanner(System.in, "UTF-8");
        while (in.hasNextLine()) {
            String[] words = in.nextLine().trim().split("\\s+");
            if (words.length == 3 && words[0].equals("vote")) api.vote(words[1], words[2]);
        }
        api.stop();
    }

    public synchronized String vote(String player, String rewardKey) {
        String token = UUID.randomUUID().toString();
        Map<String, String> reward = new LinkedHashMap<>();
        reward.put("claimToken", token);
        reward.put("player", player);
        reward.put("rewardKey", rewardKey);
        rewards.put(token, reward);
        ServerRunner.print("queued " + reward);
        return token;
    }

    /** The reward's state, or null while it is pending. */
    public synchronized String state(String claimToken) { return rewards.get(claimToken).get("state"); }

    public void stop() { server.stop(0); }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String[] parts = call.split("/");
        int status = 404;
        String answer = "";
        if (!("Bearer " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (call.equals("POST /heartbeat")) {
            ServerRunner.print("heartbeat " + body.next());
            status = 204;
        } else if (call.equals("GET /rewards/pending")) {
            List<Map<String, String>> pending = new ArrayList<>();
            for (Map<String, String> reward : rewards.values()) if (!reward.containsKey("state")) pending.add(reward);
            answer = GSON.toJson(pending);
            status = 200;
        } else if (call.matches("POST /rewards/[^/]+/(claim|fail)") && rewards.containsKey(parts[2])) {
            Map<String, String> reward = rewards.get(parts[2]);
            status = reward.containsKey("state") ? 409 : 200;
            if (status == 200) {
                reward.put("state", parts[3].equals("claim") ? "claimed" : "failed");
                ServerRunner.print(parts[3] + " " + reward + (body.hasNext() ? " " + body.next() : ""));
            }
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
