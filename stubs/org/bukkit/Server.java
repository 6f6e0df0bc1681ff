// Stand-in for a Bukkit server: loads the plug-in in plugin.yml, with Vault, and plays console lines to it.
package org.bukkit;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, String> commands = new HashMap<>();
	private final CommandSender console = new CommandSender("CONSOLE");
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private JavaPlugin plugin;

	public Server(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args[0]));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.line(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}

	public void start() throws ReflectiveOperationException {
		Bukkit.setServer(this);
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
		for (String name : yml.getConfigurationSection("commands").getKeys(false)) {
			commands.put(name.toLowerCase(), name);
		}
		pluginManager.plugins.put("Vault", new JavaPlugin() {
		});
		servicesManager.register(Economy.class, new Economy());
		plugin = (JavaPlugin) Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + yml.getString("name")), new PluginDescriptionFile(yml));
		plugin.setEnabled(true);
	}

	public void stop() {
		plugin.setEnabled(false);
	}

	public void line(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" +");
		if (words[0].equals("join")) {
			Player player = new Player(words[1]);
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("vote")) {
			pluginManager.callEvent(new VotifierEvent(new Vote(words[1], words[2])));
		} else {
			CommandSender sender = words[0].startsWith("/") ? console : players.get(words[0]);
			int slash = line.indexOf('/');
			if (sender == null || slash < 0) {
				System.out.println("Unknown line: " + line);
			} else {
				dispatchCommand(sender, line.substring(slash + 1).trim());
			}
		}
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" +");
		String name = commands.get(words[0].toLowerCase());
		if (name == null) {
			// An unregistered command is only printed and reported as handled; Bukkit's
			// dispatchCommand returns false for a command it doesn't know.
			System.out.println(sender.getName() + " ran: " + commandLine);
			return true;
		}
		return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/**
	 * Returns nothing, whereas Bukkit's broadcastMessage returns the number of recipients.
	 */
	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		// The offline player carries only the given name; nothing is looked up.
		return () -> name;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}
}
