/*
 * Runs the main window in the working directory and drives its Start button through a server's
 * life. The srb2kart.exe in that directory is copied from the folder named by the stubs property.
 * One instance and a fixed @Order run the tests in sequence. They share the button, the status
 * label and any running server. Each test passes flags such as -verbose, -idle or -crash through
 * the first launch parameter. log.txt then begins with the arguments the server received, one per
 * line. close stops the server, waits until no child process is alive and deletes the executable.
 */
package net.syranex.stevoserv.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import net.syranex.stevoserv.Settings;

/** The main window in a game folder that holds the stand-in server from stubs/. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerTest {

	/**
	 * If the stubs property is missing, Path.of throws when the class loads.
	 */
	static final Path STUBS = Path.of(System.getProperty("stubs"));
	JButton start;
	JLabel status;

	@BeforeAll
	void open() throws Exception {
		Files.deleteIfExists(Path.of("settings.properties"));
		Files.createDirectories(Path.of("luafiles"));
		// COPY_ATTRIBUTES carries the source file's attributes, such as its executable permission,
		// to the copy.
		Files.copy(STUBS.resolve("srb2kart.exe"), Path.of("srb2kart.exe"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		Files.copy(STUBS.resolve("luafiles/leaderboard.txt"), Path.of("luafiles/leaderboard.txt"), StandardCopyOption.REPLACE_EXISTING);
		// Mode 0 makes slot 0 the parameters used at launch, and startWith fills that slot.
		Settings.mode = 0;
		Settings.autoStart = false;
		JFrame frame = Gui.open();
		start = Gui.find(frame, JButton.class, "Start");
		// The button is found by its first text, Start. After a stop it reads START, so it is kept
		// in a field instead of being looked up again.
		status = Gui.find(frame, JLabel.class, "STOPPED");
	}

	@AfterAll
	void close() throws Exception {
		// This is cleared first so that a server that died on its own is not restarted after the
		// stop.
		Settings.autoStart = false;
		stopIfRunning();
		Gui.waitFor("the server to end", Gui::noServerAlive);
		// Leaves nothing for this window's timer to start once the tests are done.
		Files.delete(Path.of("srb2kart.exe"));
	}

	/** Clicks Start once the 3 s lock since the last start has passed. */
	void startWith(String parameters) throws Exception {
		Settings.launchParameters[0] = parameters;
		// 3.1 s clears the 3 second start lock with 100 ms to spare.
		Thread.sleep(3100);
		Gui.click(start, MouseEvent.BUTTON1);
		// click waits on the event thread, so the handler's label and button changes are already
		// visible here.
		assertEquals("STARTING", status.getText());
		assertEquals("STOP", start.getText());
	}

	/** Checks and clicks on the event thread, so no tick slips in between. */
	void stopIfRunning() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (start.getText().equals("STOP")) Gui.press(start, MouseEvent.BUTTON1);
		});
	}

	@Test
	@Order(1)
	void startLaunchesModeAndStopKillsIt() throws Exception {
		// Starting should move this earlier text into logs/, in a file named by the second of the
		// start.
		Files.writeString(Path.of("log.txt"), "previous run\n");
		Settings.autoStart = true;
		startWith("-dedicated \"my map\"  +x");
		SimpleDateFormat second = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
		long after = System.currentTimeMillis();
		Path backup = Path.of("logs", second.format(new Date(after)) + ".txt");
		// The start may have fallen in the previous second, so the name from one second earlier is
		// tried too.
		if (!Files.exists(backup)) backup = Path.of("logs", second.format(new Date(after - 1000)) + ".txt");
		assertEquals("previous run\n", Files.readString(backup));
		// Starting also rebuilds SO_LB_RC.lua from the leaderboard copied in open.
		assertTrue(Files.readString(Path.of("SO_LB_RC.lua")).contains("MAP01\tStevo"));

		Gui.waitFor("the stand-in's arguments", () -> {
			try {
				List<String> lines = Files.readAllLines(Path.of("log.txt"));
				// The quoted "my map" stays one argument, and the double space adds no empty
				// argument.
				return lines.size() > 3 && lines.subList(0, 3).equals(List.of("-dedicated", "my map", "+x"));
			} catch (Exception e) {
				return false;
			}
		});

		Gui.click(start, MouseEvent.BUTTON1);
		assertEquals("STOPPED", status.getText());
		assertEquals("START", start.getText());
		// This click comes straight after the stop, inside the 3 second lock, so it is refused.
		Gui.click(start, MouseEvent.BUTTON1);
		assertTrue(Gui.log().contains("Please wait 3 seconds before trying to start the server again."));
		assertEquals("STOPPED", status.getText());
		Gui.waitFor("the server to be killed", Gui::noServerAlive);
		// Autorestart is on, yet a manual stop stays stopped over the next ticks.
		Thread.sleep(4500);
		assertEquals("STOPPED", status.getText());
		assertTrue(Gui.noServerAlive());
	}

	@Test
	@Order(2)
	void longConsoleOutputDoesNotStallServer() throws Exception {
		startWith("-verbose");
		Gui.waitFor("the third log line", () -> {
			try {
				String log = Files.readString(Path.of("log.txt"));
				// The server must reach its third output line, which shows that its long output
				// does not stall it.
				return log.startsWith("-verbose\n") && log.contains("Line 3:");
			} catch (Exception e) {
				return false;
			}
		});
		stopIfRunning();
	}

	@Test
	@Order(3)
	void tickShowsLogLineAndIdleSetsIdle() throws Exception {
		startWith("-idle");
		// The server's idle line turns the label to IDLE.
		Gui.waitFor("IDLE", () -> status.getText().equals("IDLE"));
		assertTrue(Gui.log().contains("server idling, no players."));
		stopIfRunning();
	}

	@Test
	@Order(4)
	void deadServerIsCleanedAndRestarted() throws Exception {
		startWith("-crash");
		// autoStart is turned on only after the start, so the restart below comes from a tick
		// reacting to the crash.
		Settings.autoStart = true;
		Gui.waitFor("the dead server to be cleaned", () -> Gui.log().contains("Server died on it's own? Cleaning.."));
		// The log is split on the crash message so only text after the cleanup counts as the
		// restart.
		Gui.waitFor("the restart", () -> Gui.log().split("Server died on it's own")[1].contains("Starting server."));
	}
}
