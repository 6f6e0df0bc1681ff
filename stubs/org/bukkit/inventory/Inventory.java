// Stand-in for Bukkit's Inventory of a player.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final String owner;
	private final List<ItemStack> contents = new ArrayList<>();

	public Inventory(String owner) {
		this.owner = owner;
	}

	/**
	 * Always appends and never merges stacks or returns leftovers as Bukkit does.
	 */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			contents.add(item);
			System.out.println(owner + " gets " + item + ", inventory " + contents);
		}
	}
}
