/*
 * Opens the main window with neither srb2kart.exe nor a settings file in the working directory. It
 * checks the window's controls, its refusal to start, mode selection, the parameter editor and the
 * autorestart box. All tests share one window through PER_CLASS and run in no fixed order, so each
 * leaves shared state as the others expect it. The autorestart test, for example, clicks twice to
 * put the box and setting back.
 */
package net.syranex.stevoserv.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import net.syranex.stevoserv.Settings;

/** The main window in a folder with no server executable and no settings file. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class WindowTest {

	JFrame frame;

	@BeforeAll
	void open() throws Exception {
		// Both files are removed before opening, so the window logs its missing-executable and
		// default-settings messages.
		Files.deleteIfExists(Path.of("srb2kart.exe"));
		Files.deleteIfExists(Path.of("settings.properties"));
		frame = Gui.open();
	}

	@Test
	void startClassOpensWindowAndChecksExecutable() {
		assertNotNull(frame);
		assertTrue(frame.isShowing());
		assertNotNull(frame.getIconImage());
		// There is one button per launch parameter name, and this includes the Streamlined, Uncut
		// and Agony buttons clicked below.
		for (String name : Settings.launchParameterNames) assertNotNull(Gui.find(frame, JButton.class, name));
		assertNotNull(Gui.find(frame, JCheckBox.class, "Autorestart"));
		assertNotNull(Gui.find(frame, JLabel.class, "STOPPED"));
		assertTrue(Gui.log().contains("Unable to load settings. Using defaults"));
		assertTrue(Gui.log().contains("srb2kart.exe not found in same dir this jar is in!"));
	}

	@Test
	void startIsRefusedWithoutExecutable() throws Exception {
		Gui.click(Gui.find(frame, JButton.class, "Start"), MouseEvent.BUTTON1);
		// The refused start only logs a message: there is no start message and no child process.
		assertTrue(Gui.log().contains("Not safe to start! Needs to be in same dir as srb2kart.exe"));
		assertFalse(Gui.log().contains("Starting server."));
		assertTrue(Gui.noServerAlive());
	}

	@Test
	void leftClickSelectsMode() throws Exception {
		Gui.click(Gui.find(frame, JButton.class, "Agony"), MouseEvent.BUTTON1);
		assertEquals(2, Settings.mode);
		// The selected mode button turns red and the others stay green.
		assertEquals(Color.RED, Gui.find(frame, JButton.class, "Agony").getBackground());
		assertEquals(Color.GREEN, Gui.find(frame, JButton.class, "Streamlined").getBackground());
		assertEquals(Color.GREEN, Gui.find(frame, JButton.class, "Uncut").getBackground());
	}

	@Test
	void rightClickEditsModeAndSaveKeepsIt() throws Exception {
		JButton uncut = Gui.find(frame, JButton.class, "Uncut");
		// A right click opens an editor window titled after the mode, holding that mode's
		// parameters, which are slot 1 for Uncut.
		Gui.click(uncut, MouseEvent.BUTTON3);
		JFrame editor = Gui.window("Uncut Editor");
		SwingUtilities.invokeAndWait(() -> Gui.find(editor, JTextArea.class, null).setText("-edited \"a b\""));
		Gui.click(Gui.find(editor, JButton.class, "Save and Close"), MouseEvent.BUTTON1);
		assertFalse(editor.isDisplayable());
		assertEquals("-edited \"a b\"", Settings.launchParameters[1]);
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream("settings.properties")) {
			saved.load(in);
		}
		// Saving writes the key launchParams: plus the mode name into settings.properties at once.
		assertEquals("-edited \"a b\"", saved.getProperty("launchParams:Uncut"));

		Gui.click(uncut, MouseEvent.BUTTON3);
		JFrame again = Gui.window("Uncut Editor");
		JTextArea text = Gui.find(again, JTextArea.class, null);
		// Reopening the editor shows the saved text.
		assertEquals("-edited \"a b\"", text.getText());
		SwingUtilities.invokeAndWait(() -> text.setText("-discarded"));
		// Close discards the edit, so slot 1 keeps the saved value.
		Gui.click(Gui.find(again, JButton.class, "Close"), MouseEvent.BUTTON1);
		assertFalse(again.isDisplayable());
		assertEquals("-edited \"a b\"", Settings.launchParameters[1]);
	}

	@Test
	void autorestartBoxTogglesSetting() throws Exception {
		JCheckBox box = Gui.find(frame, JCheckBox.class, "Autorestart");
		boolean before = Settings.autoStart;
		SwingUtilities.invokeAndWait(box::doClick);
		assertEquals(!before, Settings.autoStart);
		assertEquals(!before, box.isSelected());
		// The second click puts the setting back to its value before the test.
		SwingUtilities.invokeAndWait(box::doClick);
	}
}
