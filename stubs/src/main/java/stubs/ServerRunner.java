// Stand-in for the host program (a Minecraft server): enables the plug-in jars named on its command line.
package stubs;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ServerRunner {
    private static final List<String> OUTPUT = new ArrayList<>();

    private ServerRunner() { }

    public static void main(String[] args) throws Exception {
        for (String jar : args) enable(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, ServerRunner.class.getClassLoader()));
        Scanner in = new Scanner(System.in, "UTF-8");
        String line;
        do {
            line = in.hasNextLine() ? in.nextLine() : "stop";
            console(line);
        } while (!line.trim().equals("stop"));
        System.exit(0);
    }

    public static JavaPlugin enable(ClassLoader loader) throws Exception {
        String main = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), "UTF-8")).getString("main", null);
        JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        onMainThread(() -> Bukkit.getPluginManager().enablePlugin(plugin));
        return plugin;
    }

    /** Runs a console line on the main thread; stop disables every plug-in. */
    public static void console(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        onMainThread(() -> {
            if (words[0].equals("stop")) {
                // Plug-ins are disabled in load order, where Bukkit disables them in reverse.
                Bukkit.getPluginManager().getPlugins().forEach(Bukkit.getPluginManager()::disablePlugin);
            } else if (words[0].equals("join") && words.length == 2) {
                // No join or quit event is fired, unlike on a real server; the player only enters
                // or leaves Bukkit.PLAYERS.
                Bukkit.PLAYERS.put(words[1], new Player(words[1]));
            } else if (words[0].equals("quit") && words.length == 2) {
                Bukkit.PLAYERS.remove(words[1]);
            } else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
            }
        });
    }

    public static void print(String line) {
        System.out.println(line);
        synchronized (OUTPUT) {
            OUTPUT.add(line);
        }
    }

    public static boolean await(String text, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (true) {
            synchronized (OUTPUT) {
                if (OUTPUT.stream().anyMatch(line -> line.contains(text))) return true;
            }
            if (System.currentTimeMillis() >= end) return false;
            Thread.sleep(100);
        }
    }

    private static void onMainThread(Runnable action) throws Exception {
        FutureTask<Void> task = new FutureTask<>(action, null);
        Bukkit.getScheduler().runTask(null, task);
        try {
            task.get();
        } catch (java.util.concurrent.ExecutionException exception) {
            print("error: " + exception.getCause());
        }
    }
}
