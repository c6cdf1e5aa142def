// Stand-in for the Paper server, the host's part only: it loads the plug-in jars in plugins/, enables them
// with plugins/<name>/ as data folder, and reads console lines (join, quit, op, as, tab, spawn, stop, commands).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    private final File folder;
    private final World world = new World();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final StringBuilder output = new StringBuilder();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }

    /** A server whose plug-ins keep their data under folder/plugins/. */
    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s %4$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            System.out.print(server.console(line));
        }
        server.stop();
    }

    /** Reads plugin.yml from the loader, creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
            .keySet().forEach(command -> commands.put(command.toLowerCase(), new PluginCommand(command)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
            .forEach((permission, entry) -> permissionDefaults.put(permission, String.valueOf(entry.get("default"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
            .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Disables every plug-in that is still enabled. */
    public void stop() {
        new ArrayList<>(plugins).forEach(this::disablePlugin);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
        // Kept in priority order here, so callEvent need not sort.
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugins.remove(plugin)) {
            handlers.removeIf(handler -> handler.plugin() == plugin);
            plugin.onDisable();
        }
    }

    /** Hands the event to each handler that takes it, by priority; a cancelled event skips ignoreCancelled ones. */
    public void callEvent(Event event) throws ReflectiveOperationException {
        for (Handler handler : List.copyOf(handlers)) {
            boolean skipped = event instanceof Cancellable cancellable && cancellable.isCancelled()
                && handler.annotation().ignoreCancelled();
            if (!skipped && handler.method().getParameterTypes()[0].isInstance(event)) {
                handler.method().invoke(handler.listener(), event);
            }
        }
    }

    /** Runs one console line and returns what it printed. */
    public String console(String line) {
        output.setLength(0);
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> {
                    OnlinePlayer player = new OnlinePlayer(words[1], location(words, 2));
                    world.getPlayers().add(player);
                    callEvent(new PlayerJoinEvent(player));
                    print(player.getName() + " joined the game");
                }
                case "quit" -> {
                    Player player = player(words[1]);
                    callEvent(new PlayerQuitEvent(player));
                    world.getPlayers().remove(player);
                    print(player.getName() + " left the game");
                }
                case "op" -> {
                    ops.add(words[1]);
                    print("Made " + words[1] + " a server operator");
                }
                case "as" -> {
                    String[] args = Arrays.copyOfRange(words, 3, words.length);
                    command(words[2]).execute(player(words[1]), words[2], args);
                }
                case "tab" -> {
                    String[] args = words.length > 3 ? Arrays.copyOfRange(words, 3, words.length) : new String[] {""};
                    print(command(words[2]).tabComplete(player(words[1]), words[2], args).toString());
                }
                case "spawn" -> {
                    EntityType type = EntityType.valueOf(words[1].toUpperCase());
                    CreatureSpawnEvent event = new CreatureSpawnEvent(() -> type, location(words, 3),
                        CreatureSpawnEvent.SpawnReason.valueOf(words[2].toUpperCase()));
                    callEvent(event);
                    print(type + (event.isCancelled() ? " spawn cancelled at " : " spawned at ") + event.getLocation());
                }
                default -> command(words[0]).execute(console, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (Exception e) {
            print("Error: " + e);
        }
        return output.toString();
    }

    private void print(String text) {
        output.append(text).append('\n');
    }

    private Location location(String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
            Double.parseDouble(words[from + 2]));
    }

    private Player player(String name) {
        return world.getPlayers().stream().filter(player -> player.getName().equals(name)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("no player " + name + " is online"));
    }

    private PluginCommand command(String name) {
        return plugins.stream().map(plugin -> plugin.getCommand(name)).filter(command -> command != null).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("unknown command " + name));
    }

    /** A player in the one world, with an offline-mode UUID and permissions from plugin.yml defaults and op. */
    private class OnlinePlayer implements Player {
        private final String name;
        private final Location location;

        OnlinePlayer(String name, Location location) {
            this.name = name;
            this.location = location;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public EntityType getType() {
            return EntityType.PLAYER;
        }

        @Override
        public void sendMessage(String message) {
            print("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            String value = permissionDefaults.getOrDefault(permission, "op");
            // Only true and false defaults are read here; any other value, such as not op, gives
            // the permission to ops alone, unlike Bukkit.
            return value.equals("true") || ops.contains(name) && !value.equals("false");
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
