// Stand-in for Bukkit's Bukkit: the running server.
package org.bukkit;

import java.util.Collection;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Server getServer() {
		return server;
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static boolean getOnlineMode() {
		return false;
	}

	public static String getName() {
		return "stand-in";
	}

	public static String getVersion() {
		return "stand-in";
	}

	public static BukkitScheduler getScheduler() {
		// Runs the task at once and returns null; Bukkit runs it on a later tick and returns a
		// BukkitTask.
		return (plugin, task) -> {
			task.run();
			return null;
		};
	}
}
