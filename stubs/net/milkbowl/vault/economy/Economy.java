// Stand-in for Vault's Economy: balances in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
	private final Map<String, Double> balances = new HashMap<>();

	/**
	 * Returns nothing, unlike Vault, whose deposit returns an EconomyResponse.
	 */
	public void depositPlayer(String name, double amount) {
		double balance = balances.merge(name, amount, Double::sum);
		System.out.println("Vault: " + name + " +" + amount + ", balance " + balance);
	}
}
