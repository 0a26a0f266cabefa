/*
 * Each test types lines through run, which on first use builds a Server over a fresh JUnit
 * temporary folder, loads the compiled plug-in from target/classes and returns only what that call
 * printed. saved then reads the plug-in's config.yml from disk to check what it stored, keyed by
 * kingdom or by player name. Setting server to null makes the next run start a new server over the
 * same folder, with no players or operators until they join again, which is how restarts and
 * offline players are tested.
 */
package me.Nils.Kingdom;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Drives the plug-in through the stand-in server, as a user types lines.
class KindomsTest {

	@TempDir
	File base;
	/**
	 * Kept across servers, so output is gathered the same way after a restart; the stream it feeds
	 * is opened with autoflush.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/**
	 * Needs the plug-in compiled into target/classes together with its plugin.yml, since load
	 * reads both from there.
	 */
	private String run(String... lines) throws Exception {
		if (server == null) {
			server = new Server(base, new PrintStream(out, true, UTF_8));
			server.load(new File("target/classes"));
		}
		// Clears earlier output, such as that of kingdom(), so assertEquals compares this call's
		// lines alone.
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString(UTF_8);
	}

	// Alice, an operator, is king of Noord; Bob is online.
	private String kingdom() throws Exception {
		return run("join Alice", "op Alice", "join Bob",
				"Alice: /kingdom create Noord", "Alice: /kingdom koning Noord Alice");
	}

	/**
	 * Parses the file anew on each call, so it sees only what the plug-in has saved; a missing
	 * section or key gives null.
	 */
	private Object saved(String section, String key) throws Exception {
		Map<String, Map<String, Object>> config = new Yaml().load(Files
				.readString(new File(base, "plugins/Kingdoms/config.yml").toPath()));
		return config.containsKey(section) ? config.get(section).get(key) : null;
	}

	@Test
	void loadsByPluginYml() throws Exception {
		// Console lines need no slash, and the command name is looked up ignoring case, so /KONING
		// reaches the koning command.
		String output = run("kingdom", "/KONING");
		assertTrue(output.contains("\u00a7bKingdoms v. 1.0 by \u00a7a\u00a7lExample_Dev"));
		assertTrue(output.contains("\u00a7bJij bent geen koning!\n/koning [invite"));
	}

	@Test
	void helpMenu() throws Exception {
		assertTrue(run("kingdom xyz").contains("\u00a7e/kingdom accept \u00a7a- "));
		// Four arguments get the usage text from plugin.yml, which the server prints when the
		// command reports failure; console output has no "to" prefix.
		assertEquals("/kingdom [create <kingdomnaam> | koning <kingdom> <speler> | accept]\n",
				run("kingdom a b c d"));
	}

	@Test
	void create() throws Exception {
		assertTrue(kingdom().contains("to Alice: \u00a7bSuccesvol de kingdom Noord aangemaakt!"));
		assertEquals("Alice", saved("Noord", "Koning"));
		assertTrue(run("Alice: /kingdom create Noord").contains("Deze kingdom bestaat al!"));
		assertTrue(run("Alice: /kingdom create No.rd").contains("Ongeldige kingdom naam!"));
		// Bob is not an operator, and the stub grants players permissions only as operators, so
		// nothing is printed or saved.
		assertEquals("", run("Bob: /kingdom create Zuid"));
		assertNull(saved("Zuid", "Koning"));
	}

	@Test
	void crownKing() throws Exception {
		assertTrue(kingdom().endsWith("to Alice: \u00a7bAlice is nu koning van Noord\n"));
		assertEquals("Koning", saved("Alice", "rank"));
		run("Alice: /kingdom koning Noord Bob");
		assertEquals("Bob", saved("Noord", "Koning"));
		assertEquals("Noord", saved("Bob", "Kingdom"));
		assertEquals("Koning", saved("Bob", "rank"));
		assertNull(saved("Alice", "rank"));
		assertNull(saved("Alice", "Kingdom"));
		assertTrue(run("Alice: /kingdom koning Zuid Bob").contains("Deze kingdom bestaat niet!"));
		assertEquals("to Alice: \u00a7e/kingdom koning <kingdom> <speler> \u00a7a- "
				+ "\u00a7cGeef een Kingdom een nieuwe koning!\n", run("Alice: /kingdom koning Noord"));
		// A new server knows no players: Bob and Dave are reached by name only, yet Dave is
		// crowned and Bob loses his rank.
		server = null; // Bob, the king, and Dave are offline
		run("join Carol", "op Carol", "Carol: /kingdom create Zuid",
				"Carol: /kingdom koning Zuid Dave", "Carol: /kingdom koning Noord Dave");
		assertEquals("Dave", saved("Zuid", "Koning"));
		assertEquals("Dave", saved("Noord", "Koning"));
		assertNull(saved("Bob", "rank"));
	}

	@Test
	void kingHelp() throws Exception {
		kingdom();
		assertTrue(run("Alice: /koning").contains("\u00a7e/koning kick <speler> "));
		assertTrue(run("Alice: /koning x").contains("\u00a7e/koning invite <speler> "));
		assertTrue(run("Bob: /koning").contains("to Bob: \u00a7bJij bent geen koning!"));
	}

	@Test
	void invite() throws Exception {
		kingdom();
		// Lower-case bob finds Bob because the server looks players up ignoring case.
		assertTrue(run("Alice: /koning invite bob").contains("to Bob: \u00a7bAlice heeft je geinvite"));
		assertEquals("Noord", saved("Bob", "invite"));
		assertTrue(run("Alice: /koning invite Alice").contains("Die speler zit al in een kingdom!"));
		assertTrue(run("Alice: /koning invite Dave").contains("Die speler is niet online!"));
	}

	@Test
	void accept() throws Exception {
		kingdom();
		// Bob's join stored invite "no", which counts as having no invite.
		assertTrue(run("Bob: /kingdom accept").contains("jij hebt geen invite!"));
		run("Alice: /koning invite Bob");
		assertTrue(run("Bob: /kingdom accept").contains("Succesvol de kingdom Noord gejoind!"));
		assertEquals("Noord", saved("Bob", "Kingdom"));
		assertEquals("no", saved("Bob", "invite"));
	}

	@Test
	void kick() throws Exception {
		kingdom();
		run("Alice: /koning invite Bob", "Bob: /kingdom accept");
		assertTrue(run("Alice: /koning kick Bob").contains("Succesvol Bob uit je kingdom gezet!"));
		assertEquals("Kingdomloos", saved("Bob", "Kingdom"));
		assertEquals("geen", saved("Bob", "rank"));
		assertTrue(run("Alice: /koning kick Bob").contains("Die speler zit niet in jouw kingdom!"));
		run("Alice: /koning invite Bob", "Bob: /kingdom accept");
		// After the restart only Alice rejoins, so the kick acts on a player who is offline.
		server = null;
		assertTrue(run("join Alice", "Alice: /koning kick Bob").contains("Succesvol Bob uit"));
	}

	@Test
	void rank() throws Exception {
		kingdom();
		assertTrue(run("Alice: /koning rank Bob Ridder").contains("Die speler zit niet in jouw kingdom!"));
		assertNull(saved("Bob", "rank"));
		run("Alice: /koning invite Bob", "Bob: /kingdom accept");
		assertTrue(run("Alice: /koning rank Bob Ridder").contains("Bob is nu Ridder"));
		assertEquals("Ridder", saved("Bob", "rank"));
		server = null;
		assertTrue(run("join Alice", "Alice: /koning rank Bob Hertog").contains("Bob is nu Hertog"));
	}

	@Test
	void chat() throws Exception {
		kingdom();
		// The kingdom named 5% and the message 100% check that a percent sign comes out as typed,
		// though the server passes the chat format to String.format.
		assertEquals("\u00a76[\u00a7bKingdomloos\u00a76] \u00a77Bob: \u00a7rhallo\n", run("Bob: hallo"));
		run("Alice: /kingdom create 5%", "Alice: /kingdom koning 5% Alice",
				"Alice: /koning invite Bob", "Bob: /kingdom accept");
		assertEquals("\u00a76[\u00a7b5%\u00a76] \u00a77Bob: \u00a7rhallo\n", run("Bob: hallo"));
		assertEquals("\u00a76[\u00a7b5%\u00a76][\u00a7bKoning\u00a76] \u00a77Alice: \u00a7r100%\n",
				run("Alice: 100%"));
	}

	@Test
	void joinSavesNoInvite() throws Exception {
		run("join Carol");
		assertEquals("no", saved("Carol", "invite"));
	}

	@Test
	void restart() throws Exception {
		kingdom();
		server = null;
		// The new server reloads the saved config, so Alice is still king and Noord still exists.
		assertTrue(run("join Alice", "Alice: /koning").contains("to Alice: \u00a7e/koning kick"));
		assertTrue(run("kingdom create Noord").contains("Deze kingdom bestaat al!"));
	}

}
