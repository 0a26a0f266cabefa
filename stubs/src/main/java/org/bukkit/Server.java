// Stand-in for a Minecraft server, because none is served here: it loads a plug-in jar
// (or classes folder) by its plugin.yml and runs typed lines as players and the console.
// It is also what the Bukkit API's Bukkit.getServer() returns.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File base;
	private final PrintStream out;
	private final CommandSender console;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<>();
	private final Set<String> operators = new HashSet<>();
	private final Map<String, Command> commands = new HashMap<>();
	private JavaPlugin plugin;

	public Server(File base, PrintStream out) {
		this.base = base;
		this.out = out;
		console = new CommandSender("CONSOLE", out);
		Bukkit.server = this;
	}

	// Usage: java -jar <this jar> <plug-in jar>, then type lines; "stop" ends.
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			server.run(line);
		}
	}

	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
				getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		((Map<String, Map<String, Object>>) description.get("commands")).forEach(
				(name, command) -> commands.put(name.toLowerCase(),
						new Command(name, (String) command.get("usage"))));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
				.getDeclaredConstructor().newInstance();
		plugin.init(new File(base, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public void run(String line) {
		int colon = line.indexOf(": ");
		Player player = colon > 0 ? getPlayer(line.substring(0, colon)) : null;
		if (line.startsWith("join ")) {
			Player joined = new Player(line.substring(5), out);
			players.put(joined.getName().toLowerCase(), joined);
			pluginManager.callEvent(new PlayerJoinEvent(joined));
		} else if (line.startsWith("op ")) {
			operators.add(line.substring(3).toLowerCase());
		} else if (player == null) {
			dispatch(console, line.startsWith("/") ? line.substring(1) : line);
		} else if (line.startsWith("/", colon + 2)) {
			dispatch(player, line.substring(colon + 3));
		} else {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player,
					line.substring(colon + 2));
			pluginManager.callEvent(event);
			out.println(String.format(event.getFormat(), player.getName(),
					event.getMessage()));
		}
	}

	private void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			if (!plugin.onCommand(sender, command, words[0],
					Arrays.copyOfRange(words, 1, words.length))) {
				// Sends the usage text as it is; Bukkit replaces <command> in it with the label
				// typed and sends nothing when the usage is empty.
				sender.sendMessage(command.getUsage());
			}
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Matches only a whole name, ignoring case; Bukkit's getPlayer also finds an online player by
	 * the start of the name.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public boolean isOp(String name) {
		return operators.contains(name.toLowerCase());
	}

}
