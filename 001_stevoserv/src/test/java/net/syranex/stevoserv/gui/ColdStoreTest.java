/*
 * Tests WinManager.generateColdStore on a temporary folder that holds luafiles/leaderboard.txt and
 * luafiles/leaderboard.coldstore.txt. Records with a non-empty checksum, the last field, leave the
 * leaderboard and are merged into the cold store. Records with an empty checksum stay in the
 * leaderboard. The merged cold store is also written to SO_LB_RC.lua as a Lua table. In a merge,
 * the lower time replaces the record it ties with, and a tie in time keeps the first record.
 */
package net.syranex.stevoserv.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColdStoreTest {

	@TempDir
	Path dir;
	Path leaderboard, coldStore;

	@BeforeEach
	void folders() throws Exception {
		// generateColdStore logs through this static area, so the area is set before each test.
		WinManager.logArea = new JTextArea();
		Files.createDirectories(dir.resolve("luafiles"));
		leaderboard = dir.resolve("luafiles/leaderboard.txt");
		coldStore = dir.resolve("luafiles/leaderboard.coldstore.txt");
	}

	/** A record in the leaderboard's tab-separated form. */
	static String record(String map, String name, String skin, int time, int flags, String checksum) {
		// Each record has nine fields: map, name, skin, a fixed colour, time, a fixed list, flags,
		// another fixed list and checksum.
		return String.join("\t", map, name, skin, "blue", String.valueOf(time), "1,2,3", String.valueOf(flags), "8,7", checksum);
	}

	@Test
	void recordsWithChecksumGoToColdStoreAndLua() throws Exception {
		// Stevo has checksum ab, so his record moves. Ann has an empty checksum, so hers stays in
		// the leaderboard.
		Files.write(leaderboard, List.of(record("MAP01", "Stevo", "sonic", 100, 0, "ab"), record("MAP01", "Ann", "amy", 90, 0, "")));
		Files.write(coldStore, List.of(record("MAP02", "Bob", "tails", 200, 0, "cd")));
		WinManager.generateColdStore(dir);
		// The expected order is the record moved from the leaderboard, then the record already in
		// the cold store.
		List<String> kept = List.of(record("MAP01", "Stevo", "sonic", 100, 0, "ab"), record("MAP02", "Bob", "tails", 200, 0, "cd"));
		assertEquals(kept, Files.readAllLines(coldStore));
		assertEquals(List.of(record("MAP01", "Ann", "amy", 90, 0, "")), Files.readAllLines(leaderboard));
		// Each cold-store line becomes a quoted string in a local table, and each string is passed
		// to lb_add_coldstore_record_string.
		assertEquals("do\n\tlocal AddColdStore = lb_add_coldstore_record_string\n\tlocal records = {\n"
				+ "\t\t\"" + kept.get(0) + "\",\n\t\t\"" + kept.get(1) + "\",\n"
				+ "\t}\n\tfor _, str in ipairs(records) do\n\t\tAddColdStore(str)\n\tend\nend\n",
				Files.readString(dir.resolve("SO_LB_RC.lua")));
	}

	@Test
	void lowerTimeWinsTieKeepsFirstAndLowFlagBitsSeparate() throws Exception {
		Files.write(leaderboard, List.of(
				record("MAP01", "Stevo", "sonic", 100, 0, "ab"),
				record("MAP01", "Ann", "first", 300, 0, "ab")));
		// Stevo's 90 beats his 100 even though the flags differ (0x10 against 0). Ann's two 300s
		// tie, so the first one, from the leaderboard, stays. Flag 1 and checksum cd each give a
		// separate entry.
		Files.write(coldStore, List.of(
				record("MAP01", "Stevo", "lower", 90, 0x10, "ab"),
				record("MAP01", "Ann", "second", 300, 0, "ab"),
				record("MAP01", "Ann", "flag", 500, 1, "ab"),
				record("MAP01", "Ann", "other", 400, 0, "cd")));
		WinManager.generateColdStore(dir);
		assertEquals(List.of(
				record("MAP01", "Stevo", "lower", 90, 0x10, "ab"),
				record("MAP01", "Ann", "first", 300, 0, "ab"),
				record("MAP01", "Ann", "flag", 500, 1, "ab"),
				record("MAP01", "Ann", "other", 400, 0, "cd")), Files.readAllLines(coldStore));
	}

	@Test
	void luaEscapesQuotesAndBackslashes() throws Exception {
		// The name holds a quote and a backslash, and the Lua string must escape each with a
		// backslash.
		Files.write(leaderboard, List.of(record("MAP01", "St\"e\\vo", "sonic", 100, 0, "ab")));
		WinManager.generateColdStore(dir);
		assertTrue(Files.readString(dir.resolve("SO_LB_RC.lua")).contains("\"MAP01\tSt\\\"e\\\\vo\tsonic"));
	}

	@Test
	void missingFilesReadAsEmpty() throws Exception {
		// With neither file present, both end up created and empty instead of the call failing.
		WinManager.generateColdStore(dir);
		assertEquals(List.of(), Files.readAllLines(coldStore));
		assertEquals(List.of(), Files.readAllLines(leaderboard));
	}

	@Test
	void lineWithFewerThanEightFieldsIsRejected() throws Exception {
		// This line has only seven tab-separated fields.
		Files.write(leaderboard, List.of("MAP01\tStevo\tsonic\tblue\t100\t1,2,3\t0"));
		assertThrows(IllegalArgumentException.class, () -> WinManager.generateColdStore(dir));
	}
}
