// Stand-in for Bukkit's Player: an inventory and levels, shown on the console.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends CommandSender implements OfflinePlayer {
	private final Inventory inventory = new Inventory(getName());
	private int level;
	private String listName = getName();

	public Player(String name) {
		super(name);
	}

	public String getPlayerListName() {
		return listName;
	}

	public void setPlayerListName(String name) {
		listName = name;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * Empty here; Bukkit resends the inventory to the client.
	 */
	public void updateInventory() {
	}

	public void giveExpLevels(int amount) {
		level += amount;
		System.out.println(getName() + " gets " + amount + " levels, now level " + level);
	}
}
