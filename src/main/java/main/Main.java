/*
 * Rewards players when a Votifier vote event arrives, and serves commands to show vote counts and
 * claim queued rewards. onEnable loads config.yml and voters.yml, registers this class as its own
 * listener and hooks Vault's economy. The vote handler and the command handler then share the
 * voters configuration, writing counts under playervotes, queue and totalvotes and saving through
 * vsave after changes. A vote from an online player is paid at once, while one from an offline
 * player only adds to that player's queue, which /rvclaim later drains one reward per call.
 * Configured text marks colours with &, which becomes the section sign, and && stands for a
 * literal ampersand.
 */
package main;

import com.vexsoftware.votifier.model.VotifierEvent;

import java.io.File;
import java.util.Comparator;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	/**
	 * Replaced by the plugin's own logger at the start of onEnable, so messages logged later carry
	 * the plugin prefix.
	 */
	private Logger log = Logger.getLogger("Minecraft");
	/**
	 * Set only by setupEconomy and left null when Vault or an economy provider is absent; deposits
	 * below are guarded by the vault config flag, not by this field.
	 */
	public static Economy econ = null;
    /**
     * In-memory copy of voters.yml, holding playervotes.<name>, queue.<name> and totalvotes;
     * changes reach the disk only through vsave.
     */
    FileConfiguration voters;
    FileConfiguration config;
    private File votersfile;
    File configfile;
	/**
	 * Yields true only when the Vault plugin is loaded and an Economy provider is registered with
	 * the services manager, storing that provider in econ.
	 */
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
	@EventHandler
	public void onPlayerJoinEvent(PlayerJoinEvent event){
		Player p = event.getPlayer();
		// The test is a substring check, so any join text that contains none anywhere, such as
		// nonetheless, is also suppressed.
		if(!getConfig().getString("messages.join").contains("none")){
		  final String string = getConfig().getString("messages.join");
	      // Two-step colour conversion: every & becomes §, then any resulting §§ pair turns back
	      // into &, so "&&" in the config prints as a single ampersand and "&a" as a colour code.
	      final String string2 = string.replaceAll("&", "§");
	      final String joinmessage = string2.replaceAll("§§", "&");
		  p.sendMessage(joinmessage);
	    }
	}
	/**
	 * Writes the whole voters configuration to voters.yml; a failure is only printed, so the
	 * in-memory counts stay ahead of the file until a later save succeeds.
	 */
	private void vsave() {
	    try {
	        voters.save(votersfile);
	    } catch (Exception e) {
	        e.printStackTrace();
	}
	}
	public void onEnable() {
		log = this.getLogger();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		log.info("The plugin is enabled!");
	    // saveDefaultConfig writes the bundled config.yml into the data folder only when it is not
	    // already there.
	    this.config = this.getConfig();
	    this.saveDefaultConfig();
	    this.configfile = new File(this.getDataFolder(), "config.yml");
	    this.votersfile = new File(this.getDataFolder(), "voters.yml");
	    // Creating an empty file on first start lets loadConfiguration read an empty
	    // configuration, so every count starts at zero.
	    if (!votersfile.exists()) {
	        try {
	            votersfile.createNewFile();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    // Loaded once per enable; every later read and write of vote data goes through this
	    // object.
	    this.voters = YamlConfiguration.loadConfiguration(votersfile);
	    
	    if(setupEconomy()){
	    	log.info("Found Vault! Hooking in for economy!");
	    }
	    if(config.getBoolean("Metrics")){
	    	new Metrics(this, 0);
	    	log.info("Metrics is enabled!");
	    }
	}
	
	
	
	@Override
	public void onDisable() {
		
		getLogger().info("the plugin is disabled!");
	}
	/**
	 * Handles one incoming vote: pays and counts it for an online player, or counts and queues it
	 * for an offline one, then in both cases raises the server total.
	 */
	@EventHandler
    public void onVotifierEvent(VotifierEvent vote) {
 		Server server = Bukkit.getServer(); 
 		Player vtr = server.getPlayer(vote.getVote().getUsername());
 		// getPlayer yields null for a name with no online player, and contains(null) is false, so
 		// such votes take the offline branch.
 		if(server.getOnlinePlayers().contains(vtr)){
 		String voter = vtr.getName();
 		if(!getConfig().getString("rewards.broadcast").contains("none")){
 		  final String string = getConfig().getString("rewards.broadcast");
		  final String string2 = string.replaceAll("&", "§");
		  final String string3 = string2.replaceAll("§§", "&");
		  // The broadcast shows the player-list name, while the vote-count key below uses the
		  // plain account name.
		  final String string4 = string3.replace("{username}",vtr.getPlayerListName());
		  final String string5 = string4.replace("{service}", vote.getVote().getServiceName());
		  Bukkit.broadcastMessage(string5);
 		}
 		// getInt returns 0 for a missing key, so a player's first vote stores 1.
 		int pvotes = voters.getInt("playervotes." + voter);
 		pvotes++;
 		voters.set("playervotes." + voter, pvotes);
 		this.vsave();
 		// Here the check is whether the list holds an exact "none" entry, unlike the substring
 		// checks on single strings elsewhere.
 		if(!getConfig().getStringList("rewards.items").contains("none")){
 		for(int i = 0; i < this.config.getStringList("rewards.items").size();i++){
 			// Each entry is "id:amount", for example "1:32" gives data[0]="1" and data[1]="32", an
 			// ItemStack of 32 of item id 1; an entry without a colon or with a non-number throws
 			// and stops the rewards after it.
 			String[] data = getConfig().getStringList("rewards.items").get(i).split(":");
 			int item = Integer.parseInt(data[0]);
 			int amount = Integer.parseInt(data[1]);
 			vtr.getInventory().addItem(new ItemStack(item, amount));
 			vtr.updateInventory();
 		}
 		}
 		if(getConfig().getBoolean("vault")){
 		 if(!getConfig().getString("rewards.money").contains("none")){
 	   // The money reward is read as an int and credited by player name.
 	   econ.depositPlayer(voter, getConfig().getInt("rewards.money"));
 		 }
 		}
 		if(!getConfig().getString("rewards.xp-level").contains("none")){
 		   vtr.giveExpLevels(getConfig().getInt("rewards.xp-level"));
 		 }
 		// Each configured command runs as the console with {username} replaced by the voter's
 		// name.
 		if(!getConfig().getString("rewards.commands").contains("none")){
 		for(int i = 0; i < this.config.getStringList("rewards.commands").size(); i++) {
 			final String command = this.config.getStringList("rewards.commands").get(i);
 			final String command1 = command.replace("{username}", vtr.getName());
 			Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command1);
 		}
 		}
		  if(getConfig().getBoolean("lucky-votes.enabled")){
		    Random rand = new Random();
		    // nextInt(100)+1 gives 1 to 100, so a chance of 25 wins on 1 through 25, 25 percent; 0
		    // never wins and 100 always does.
		    int number = rand.nextInt(100) + 1;
		    if(number <= getConfig().getInt("lucky-votes.chance")){
		    	  if(getConfig().getBoolean("vault")){
		    		 if(!getConfig().getString("lucky-votes.money").contains("none")){
		    	   econ.depositPlayer(voter, getConfig().getInt("lucky-votes.money"));
		    		 }
		    		}  
		    	  if(!getConfig().getString("lucky-votes.message").contains("none")){
		    		  final String luckvote = getConfig().getString("lucky-votes.message");
				      final String luckvote2 = luckvote.replaceAll("&", "§");
				      final String luckvote3 = luckvote2.replaceAll("§§", "&");
				      vtr.sendMessage(luckvote3);
		    	    }
		    	  if(!getConfig().getString("lucky-votes.items").contains("none")){
		    		  for(int i = 0; i < getConfig().getStringList("lucky-votes.items").size();i++){
		    	 			String[] data = getConfig().getStringList("lucky-votes.items").get(i).split(":");
		    	 			int item = Integer.parseInt(data[0]);
		    	 			int amount = Integer.parseInt(data[1]);
		    	 			vtr.getInventory().addItem(new ItemStack(item, amount));
		    	 			vtr.updateInventory();
		    	 		}
		    		  }
		    }
		   
 		}	
 		} else {
 	 		// Offline votes are looked up by the name Votifier sent, so the stored key is whatever
 	 		// name the server resolves for it.
 	 		OfflinePlayer offvoter = server.getOfflinePlayer(vote.getVote().getUsername());
 	 		String voter = offvoter.getName();
 	 		if(!getConfig().getString("rewards.offline").contains("none")){
 	 	 		  final String string = getConfig().getString("rewards.offline");
 			  final String string2 = string.replaceAll("&", "§");
 			  final String string3 = string2.replaceAll("§§", "&");
 			  final String string4 = string3.replace("{username}", voter);
 			  final String string5 = string4.replace("{service}", vote.getVote().getServiceName());
 			  Bukkit.broadcastMessage(string5);
 	 		}
 	 		// The vote counts toward the player's total now, and the queue entry records one
 	 		// unpaid reward for /rvclaim.
 	 		int pvotes = voters.getInt("playervotes." + voter);
 	 		pvotes++;
 	 		voters.set("playervotes." + voter, pvotes);
 	 		int pqueue = voters.getInt("queue." + voter);
 	 		pqueue++;
 	 		voters.set("queue." + voter, pqueue);
 	 		this.vsave();
 		}
 		// Runs for both branches, so totalvotes rises by exactly one per vote event, followed by
 		// its own save.
 		int votes = voters.getInt("totalvotes");
 		votes++;
 		voters.set("totalvotes", votes);
 		this.vsave();
    }
	/**
	 * Serves rewardvoting, vote and rvclaim; only rewardvoting with no arguments and vote return
	 * true, every other path reaches the final return false, which Bukkit takes as a usage
	 * failure.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		if (cmd.getName().equalsIgnoreCase("rewardvoting")) {
			// With no subcommand the configured header and footer lines are shown, the same output
			// the default case gives for an unknown subcommand.
			if(args.length == 0 ){
				final String rvtop = getConfig().getString("rv-top");
				final String rvtop2 = rvtop.replaceAll("&", "§");
				final String rvtop3 = rvtop2.replaceAll("§§", "&");
				sender.sendMessage(rvtop3);
        		final String rvbottom = getConfig().getString("rv-bottom");
      	        final String rvbottom2 = rvbottom.replaceAll("&", "§");
      	        final String rvbottom3 = rvbottom2.replaceAll("§§", "&");
      	        sender.sendMessage(rvbottom3);
        		return true;
			}
		switch(args[0].toLowerCase()){
			case "totalvotes":
	       sender.sendMessage(ChatColor.GOLD + "[Total server votes]");
		   sender.sendMessage("There are in total " + ChatColor.GREEN + voters.getInt("totalvotes") + ChatColor.RESET + " votes!");
		   break;
			case "queue":
			 sender.sendMessage(ChatColor.GOLD + "[Player votes]");
			 // Keys use the sender's name, so a console sender reads a queue entry under the
			 // console's name.
			 int queue = voters.getInt("queue." + sender.getName());
			 if(queue == 0){
			  sender.sendMessage("You have " + ChatColor.GREEN + voters.getInt("queue." + sender.getName()) + ChatColor.RESET + " vote(s) in the queue!");
			 } else {
			  sender.sendMessage("You have " + ChatColor.GREEN + voters.getInt("queue." + sender.getName()) + ChatColor.RESET + " vote(s) in the queue! use " + ChatColor.GREEN + "/RVclaim" + ChatColor.RESET + " to claim them!");
			 }
			 break;
			case "votes":
			Integer votes = voters.getInt("playervotes." + sender.getName());
			sender.sendMessage(ChatColor.GOLD + "[Player votes]");
       	    sender.sendMessage("You voted " + ChatColor.GREEN + votes + ChatColor.RESET + " times for the server!");
       	    break;
			// A freediamonds message containing none falls back to the header and footer help
			// lines.
			case "freediamonds":
				if(!getConfig().getString("messages.freediamonds").contains("none")){
					  final String string = getConfig().getString("messages.freediamonds");
					  final String string2 = string.replaceAll("&", "§");
					  final String freediamonds = string2.replaceAll("§§", "&");
					  sender.sendMessage(freediamonds);
					} else {
						final String rvtop = getConfig().getString("rv-top");
						final String rvtop2 = rvtop.replaceAll("&", "§");
						final String rvtop3 = rvtop2.replaceAll("§§", "&");
						sender.sendMessage(rvtop3);
		        		final String rvbottom = getConfig().getString("rv-bottom");
		      	        final String rvbottom2 = rvbottom.replaceAll("&", "§");
		      	        final String rvbottom3 = rvbottom2.replaceAll("§§", "&");
		      	        sender.sendMessage(rvbottom3);
					}
      	    break;
			case "votetop":
			    // The list is shown only once at least five distinct names have a vote count.
			    if(voters.getConfigurationSection("playervotes") != null && voters.getConfigurationSection("playervotes").getKeys(false).size() >= 5){
			    // Keyed by vote count; the nullsFirst comparator lets the later lookups accept a
			    // null key when fewer than four distinct counts exist, and those lookups then
			    // yield null.
			    TreeMap<Integer, String> topvoters = new TreeMap<Integer, String>(Comparator.nullsFirst(Comparator.<Integer>naturalOrder()));
				for (String name : voters.getConfigurationSection("playervotes").getKeys(false)) {
				    int key = voters.getInt("playervotes." + name);
				    // Players with equal counts share one entry, for example two names with 3
				    // votes become "name1, name2" under key 3.
				    topvoters.merge(key, name, (names, next) -> names + ", " + next);
				}
				// In the descending view higherKey returns the next smaller count, so keys 9, 7, 4
				// give key1=9, key2=7, key3=4 and key4=null.
				NavigableMap<Integer, String> nmap = topvoters.descendingMap();
				String entrynext1 = nmap.firstEntry().toString();
				Integer key1 = nmap.firstKey();
				Integer key2 = nmap.higherKey(key1);
				Integer key3 = nmap.higherKey(key2);
				Integer key4 = nmap.higherKey(key3);
				// Objects.toString turns a missing entry into null, which makes the matching rank
				// line below be skipped.
				String entrynext2 = Objects.toString(nmap.higherEntry(key1), null);
				String entrynext3 = Objects.toString(nmap.higherEntry(key2), null);
				String entrynext4 = Objects.toString(nmap.higherEntry(key3), null);
				String entrynext5 = Objects.toString(nmap.higherEntry(key4), null);
				sender.sendMessage("§f§l[§6§lRewardVoting§f§l] " + ChatColor.RESET + "Top 5 voters:");
				// An entry prints as "9=name", and replacing = gives "< 9 votes > name".
				sender.sendMessage("§6§l1. §r< " + entrynext1.replace("=", " votes > "));
				if(entrynext2 != null) sender.sendMessage("§6§l2. §r< " + entrynext2.replace("=", " votes > "));
				if(entrynext3 != null) sender.sendMessage("§6§l3. §r< " + entrynext3.replace("=", " votes > "));
				if(entrynext4 != null) sender.sendMessage("§6§l4. §r< " + entrynext4.replace("=", " votes > "));
				if(entrynext5 != null) sender.sendMessage("§6§l5. §r< " + entrynext5.replace("=", " votes > "));
			    topvoters.values().clear();
			    } else {
                    sender.sendMessage("§f§l[§6§lRewardVoting§f§l] " + ChatColor.RESET + "There has to be 5 voters to unlock this feature.");
			    }
				break;
			// Fixed text, with no lookup in the configuration.
			case "info":
		   sender.sendMessage(ChatColor.GOLD + "[RewardVoting Info] ");
		   sender.sendMessage(ChatColor.BOLD + "Name: " + ChatColor.RESET + "RewardVoting");
		   sender.sendMessage(ChatColor.BOLD + "Author: " + ChatColor.RESET + "PluginDev");
		   sender.sendMessage(ChatColor.BOLD + "Version: " + ChatColor.RESET + "7.0.0");
		   sender.sendMessage(ChatColor.BOLD + "Support: " + ChatColor.RESET + "support@mail.example");
		   sender.sendMessage(ChatColor.BOLD + "Description: " + ChatColor.RESET + "Reward your players for voting!");
		   break;
			
			default:
					final String rvtop = getConfig().getString("rv-top");
					final String rvtop2 = rvtop.replaceAll("&", "§");
					final String rvtop3 = rvtop2.replaceAll("§§", "&");
					sender.sendMessage(rvtop3);
	        		final String rvbottom = getConfig().getString("rv-bottom");
	      	        final String rvbottom2 = rvbottom.replaceAll("&", "§");
	      	        final String rvbottom3 = rvbottom2.replaceAll("§§", "&");
	      	        sender.sendMessage(rvbottom3);
			}
		}
		// The vote text and the site list are both skipped when messages.vote contains none.
		if (cmd.getName().equalsIgnoreCase("vote")) {
			if(!getConfig().getString("messages.vote").contains("none")){
			final String sstring = this.config.getString("messages.vote");
			final String sstring2 = sstring.replaceAll("&", "§");
			final String votecommand = sstring2.replaceAll("§§", "&");
    		sender.sendMessage(votecommand);
    		if(!getConfig().getString("votesites").contains("none")){
    		for(int i = 0; i < this.config.getStringList("votesites").size(); i++) {
    			final String string = this.config.getStringList("votesites").get(i);
    			// Each vote site line gets the same & to colour conversion as other messages.
    			final String string2 = string.replaceAll("&", "§");
    			final String votesites = string2.replaceAll("§§", "&");
    			sender.sendMessage(votesites);
    		}
    		}
    		}
    		return true;
		}
		// Pays at most one queued reward per call, with the same rewards and lucky-vote roll an
		// online vote receives.
		if (cmd.getName().equalsIgnoreCase("rvclaim")) {
			String voter = sender.getName();
			// The player is resolved by the sender's name, so the rewards that go to an inventory
			// need that player online.
			Player vtr = Bukkit.getServer().getPlayer(sender.getName());
 			int queue = voters.getInt("queue." + sender.getName());
 			if(queue > 0){
 			if(!getConfig().getString("messages.claim").contains("none")){
				  final String string = getConfig().getString("messages.claim");
				  final String string2 = string.replaceAll("&", "§");
				  final String claim = string2.replaceAll("§§", "&");
				  sender.sendMessage(claim);
				}
 			// The queue is lowered and saved before any reward is handed out.
 			queue--;
 			voters.set("queue." + sender.getName(), queue);
 	 		this.vsave();
 			if(!getConfig().getStringList("rewards.items").contains("none")){
 	 			for(int i = 0; i < this.config.getStringList("rewards.items").size();i++){
 	 				String[] data = getConfig().getStringList("rewards.items").get(i).split(":");
 	 				int item = Integer.parseInt(data[0]);
 	 				int amount = Integer.parseInt(data[1]);
 	 				vtr.getInventory().addItem(new ItemStack(item, amount));
 	 				vtr.updateInventory();
 	 			}
 	 		}
 	 		if(getConfig().getBoolean("vault")){
 	 		 if(!getConfig().getString("rewards.money").contains("none")){
 	 	   econ.depositPlayer(voter, getConfig().getInt("rewards.money"));
 	 		 }
 	 		}
 	 		if(!getConfig().getString("rewards.xp-level").contains("none")){
 	 		   vtr.giveExpLevels(getConfig().getInt("rewards.xp-level"));
 	 		 }
 	 		if(!getConfig().getString("rewards.commands").contains("none")){
 	 		for(int i = 0; i < this.config.getStringList("rewards.commands").size(); i++) {
 	 			final String command = this.config.getStringList("rewards.commands").get(i);
 	 			final String command1 = command.replace("{username}", vtr.getName());
 	 			Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command1);
 	 		}
 	 		}
 	 		  if(getConfig().getBoolean("lucky-votes.enabled")){
 			    Random rand = new Random();
 			    // Rolled afresh for each claim, so each queued vote gets its own lucky chance.
 			    int number = rand.nextInt(100) + 1;
 			    if(number <= getConfig().getInt("lucky-votes.chance")){
 			    	  if(getConfig().getBoolean("vault")){
 			    		 if(!getConfig().getString("lucky-votes.money").contains("none")){
 			    	   econ.depositPlayer(voter, getConfig().getInt("lucky-votes.money"));
 			    		 }
 			    		}  
 			    	  if(!getConfig().getString("lucky-votes.message").contains("none")){
 			    		  final String luckvote = getConfig().getString("lucky-votes.message");
 					      final String luckvote2 = luckvote.replaceAll("&", "§");
 					      final String luckvote3 = luckvote2.replaceAll("§§", "&");
 					      vtr.sendMessage(luckvote3);
 			    	    }
 			    	  if(!getConfig().getString("lucky-votes.items").contains("none")){
 			    		  for(int i = 0; i < getConfig().getStringList("lucky-votes.items").size();i++){
 			    	 			String[] data = getConfig().getStringList("lucky-votes.items").get(i).split(":");
 			    	 			int item = Integer.parseInt(data[0]);
 			    	 			int amount = Integer.parseInt(data[1]);
 			    	 			vtr.getInventory().addItem(new ItemStack(item, amount));
 			    	 			vtr.updateInventory();
 			    	 		}
 			    		  }
 			    }
 			   
 		}	
 			} else {
 				// Reached when the queue is zero or missing, since getInt returns 0 for an absent
 				// key.
 				if(!getConfig().getString("messages.no-claim").contains("none")){
 					  final String string = getConfig().getString("messages.no-claim");
 					  final String string2 = string.replaceAll("&", "§");
 					  final String noclaim = string2.replaceAll("§§", "&");
 					  sender.sendMessage(noclaim);
 					}
 			}
		}
		// rvclaim always ends here, as does rewardvoting with a subcommand, after its switch has
		// sent its messages.
		return false;
	}
}
