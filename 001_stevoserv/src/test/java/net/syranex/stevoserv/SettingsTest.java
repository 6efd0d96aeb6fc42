/*
 * Checks that Settings writes its static fields to settings.properties in the working directory
 * and reads them back. The fields are static and shared with other tests, so after each test the
 * file is deleted and the fields are reset to the values in defaults(). The test first loads with
 * no file, then saves values that differ from the defaults, resets the fields and loads again.
 */
package net.syranex.stevoserv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.syranex.stevoserv.gui.WinManager;

class SettingsTest {

	@AfterEach
	void removeFile() throws Exception {
		Files.deleteIfExists(Path.of("settings.properties"));
		defaults();
	}

	/**
	 * These are the values the fields are reset to, so the next test starts from the same state.
	 */
	static void defaults() {
		Settings.launchExecutable = "srb2kart.exe";
		Settings.logFile = "log.txt";
		Settings.launchParameters = new String[]{"", "", ""};
		Settings.mode = 0;
		Settings.autoStart = true;
	}

	@Test
	void savedSettingsAreReadBack() throws Exception {
		// loadSettings logs to this static text area, so the area must exist before loading.
		WinManager.logArea = new JTextArea();
		Files.deleteIfExists(Path.of("settings.properties"));
		Settings.loadSettings();
		assertTrue(WinManager.logArea.getText().contains("Unable to load settings. Using defaults"));

		Settings.launchExecutable = "kart.sh";
		Settings.logFile = "server.log";
		// The second entry holds quotes and a space, so the round trip must keep each entry whole.
		Settings.launchParameters = new String[]{"-a", "-b \"c d\"", "-e=1"};
		Settings.mode = 2;
		Settings.autoStart = false;
		Settings.saveSettings();

		// Resetting first means the asserts below can pass only if loadSettings read the saved
		// file.
		defaults();
		Settings.loadSettings();
		assertEquals("kart.sh", Settings.launchExecutable);
		assertEquals("server.log", Settings.logFile);
		assertArrayEquals(new String[]{"-a", "-b \"c d\"", "-e=1"}, Settings.launchParameters);
		assertEquals(2, Settings.mode);
		assertEquals(false, Settings.autoStart);
		assertTrue(WinManager.logArea.getText().contains("Loaded settings."));
	}
}
