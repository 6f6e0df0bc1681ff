/*
 * Runs the plug-in end to end on the org.bukkit Server class. Each test may first write a
 * config.yml into a fresh temporary folder. run then starts the server on its first call and plays
 * console lines to it: join, vote, or a sender followed by a slash command. Everything printed to
 * System.out is captured and compared, and voters.yml is read back from disk to check stored
 * counts. The capture buffer is emptied after every run, so each result holds only that call's
 * output.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class MainTest {
	/**
	 * Expected reply for a bare or unknown subcommand, and also for freediamonds when that message
	 * is none.
	 */
	private static final String HELP = "to Alice: §6RewardVoting: §a/rewardvoting totalvotes|votes|queue|votetop|freediamonds|info\n"
			+ "to Alice: §6Vote with §a/vote§6, claim queued rewards with §a/rvclaim\n";
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Created on the first run of a test; setting it to null makes the next run start a new server
	 * over the same folder.
	 */
	private Server server;
	@TempDir
	File dir;

	@AfterEach
	void restore() {
		System.setOut(console);
	}

	/**
	 * Has to come before the first run, because the plug-in reads its configuration while start
	 * enables it.
	 */
	private void config(String yml) throws Exception {
		Path file = dir.toPath().resolve("plugins/RewardVoting/config.yml");
		Files.createDirectories(file.getParent());
		Files.writeString(file, yml);
	}

	/**
	 * With no lines it only starts the server, so the result is the start-up log.
	 */
	private String run(String... lines) throws Exception {
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		if (server == null) {
			server = new Server(dir);
			server.start();
		}
		for (String line : lines) {
			server.line(line);
		}
		String printed = out.toString(StandardCharsets.UTF_8);
		out.reset();
		return printed;
	}

	/**
	 * Reads the saved file, so it sees only what the plug-in has written; an absent path gives 0.
	 */
	private int voters(String path) {
		return YamlConfiguration.loadConfiguration(new File(dir, "plugins/RewardVoting/voters.yml")).getInt(path);
	}

	@Test
	void enableWritesFilesAndHooksVaultAndMetrics() throws Exception {
		assertTrue(run().endsWith("Found Vault! Hooking in for economy!\n[RewardVoting] Metrics is enabled!\n"));
		assertTrue(new File(dir, "plugins/RewardVoting/config.yml").isFile());
		assertTrue(new File(dir, "plugins/RewardVoting/voters.yml").isFile());
		assertTrue(new File(dir, "plugins/bStats/config.yml").isFile());
		// out was reset by the last run, so it holds only what stop prints.
		server.stop();
		assertEquals("[RewardVoting] the plugin is disabled!\n", out.toString());
	}

	@Test
	void joinSendsTheColouredMessage() throws Exception {
		run();
		assertEquals("to Alice: §6Welcome! Vote for the server with §a/vote\n", run("join Alice"));
	}

	@Test
	void onlineVoteBroadcastsCountsAndRewards() throws Exception {
		run("join Alice", "join Bob");
		// The broadcast uses this coloured list name while the reward lines keep the plain name.
		server.getPlayer("Alice").setPlayerListName("§cAlice");
		assertEquals("to Alice: §6§cAlice voted on TopG and got a reward!\n"
				+ "to Bob: §6§cAlice voted on TopG and got a reward!\n"
				+ "to CONSOLE: §6§cAlice voted on TopG and got a reward!\n"
				+ "Alice gets 2 x 264, inventory [2 x 264]\n"
				+ "Vault: Alice +100.0, balance 100.0\n"
				+ "Alice gets 5 levels, now level 5\n"
				+ "CONSOLE ran: say Alice voted!\n", run("vote Alice TopG"));
		assertEquals(1, voters("playervotes.Alice"));
		assertEquals(1, voters("totalvotes"));
	}

	@Test
	void noneTurnsOffEachPart() throws Exception {
		config("messages:\n  join: none\n  freediamonds: none\n"
				+ "rewards:\n  broadcast: none\n  items: [none]\n  money: none\n  xp-level: none\n  commands: [none]\n");
		run();
		// The join message, broadcast and every reward are switched off, yet the vote is still
		// stored.
		assertEquals("", run("join Alice", "vote Alice TopG"));
		assertEquals(1, voters("playervotes.Alice"));
		assertEquals(HELP, run("Alice /rewardvoting freediamonds"));
	}

	@ParameterizedTest
	@ValueSource(ints = {0, 100})
	void luckyVoteComesByChance(int chance) throws Exception {
		config("lucky-votes:\n  enabled: true\n  chance: " + chance + "\n");
		String printed = run("join Alice", "vote Alice TopG");
		assertEquals(chance == 100, printed.contains("to Alice: §aLucky vote! You got an extra reward.\nAlice gets 1 x 57"));
		assertEquals(chance == 100, printed.contains("balance 600.0"));
	}

	@Test
	void offlineVoteQueuesOneRewardAndClaimTakesOne() throws Exception {
		// Carol never joined, so each vote is queued: two votes give a queue of 2.
		assertTrue(run("vote Carol TopG", "vote Carol TopG").endsWith("to CONSOLE: §6Carol voted on TopG, the reward waits for /rvclaim\n"));
		assertEquals(2, voters("queue.Carol"));
		assertTrue(run("join Carol", "Carol /rewardvoting queue").endsWith("You have §a2§r vote(s) in the queue! use §a/RVclaim§r to claim them!\n"));
		// RVclaim and rvclaim reach the same command because the server looks labels up in lower
		// case; one claim takes the queue from 2 to 1.
		assertTrue(run("Carol /RVclaim").startsWith("to Carol: §aYou claimed the reward of a vote!\nCarol gets 2 x 264"));
		assertEquals(1, voters("queue.Carol"));
		assertTrue(run("join Bob", "Bob /rvclaim").endsWith("to Bob: §cYou have no votes in the queue.\n"));
		assertTrue(run("Bob /rewardvoting queue").endsWith("You have §a0§r vote(s) in the queue!\n"));
	}

	@Test
	void commandsAnswerTheSender() throws Exception {
		// Bob is offline, so his vote is queued but still counts: 2 in total, 1 for Alice.
		run("join Alice", "vote Alice TopG", "vote Bob TopG");
		assertEquals("to Alice: §6Vote for the server on these sites:\nto Alice: §a1. https://vote.example/server\n", run("Alice /vote"));
		assertEquals(HELP + HELP, run("Alice /rewardvoting", "Alice /rewardvoting nonsense"));
		assertTrue(run("Alice /rewardvoting totalvotes").endsWith("There are in total §a2§r votes!\n"));
		assertTrue(run("Alice /rewardvoting votes").endsWith("You voted §a1§r times for the server!\n"));
		assertEquals("to Alice: §bNo free diamonds, but every vote pays! §a/vote\n", run("Alice /rewardvoting freediamonds"));
		assertTrue(run("Alice /rewardvoting info").contains("to Alice: §lVersion: §r7.0.0\n"));
	}

	@Test
	void votetopNeedsFiveVotersAndListsThemHighestFirst() throws Exception {
		// Voter Pi gets i votes; the list is asked for while 0 and then 4 voters exist, and both
		// times it is locked.
		for (int i = 1; i <= 5; i++) {
			if (i == 1 || i == 5) {
				assertTrue(run("/rewardvoting votetop").endsWith("There has to be 5 voters to unlock this feature.\n"));
			}
			for (int vote = 0; vote < i; vote++) {
				run("vote P" + i + " TopG");
			}
		}
		assertTrue(run("/rewardvoting votetop").endsWith("Top 5 voters:\nto CONSOLE: §6§l1. §r< 5 votes > P5\n"
				+ "to CONSOLE: §6§l2. §r< 4 votes > P4\nto CONSOLE: §6§l3. §r< 3 votes > P3\n"
				+ "to CONSOLE: §6§l4. §r< 2 votes > P2\nto CONSOLE: §6§l5. §r< 1 votes > P1\n"));
		// P3 rises to 4 and P1 to 2, so tied voters share one line and ranks count lines: P5, then
		// P3 and P4, then P1 and P2 at rank 3.
		assertTrue(run("vote P3 TopG", "vote P1 TopG", "/rewardvoting votetop").endsWith("§r< 4 votes > P3, P4\n"
				+ "to CONSOLE: §6§l3. §r< 2 votes > P1, P2\n"));
	}

	@Test
	void countsQueueAndTotalSurviveARestart() throws Exception {
		run("vote Carol TopG");
		// Stopping and dropping the server forces a fresh start, so the checked values come back
		// from the files.
		server.stop();
		server = null;
		assertTrue(run("/rewardvoting totalvotes").endsWith("There are in total §a1§r votes!\n"));
		assertEquals(1, voters("playervotes.Carol"));
		assertEquals(1, voters("queue.Carol"));
	}
}
