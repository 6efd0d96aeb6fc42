package net.syranex.stevoserv.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.syranex.stevoserv.Main;

/** Drives the real windows of the manager the way a user does. */
final class Gui {

	/** Starts the manager through its start class, with any earlier window closed. */
	static JFrame open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) f.dispose();
		});
		Main.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {});
		return window("AND STEVO - 0.9.8");
	}

	static JFrame window(String title) {
		for (Frame f : Frame.getFrames()) {
			if (f.isDisplayable() && title.equals(f.getTitle())) return (JFrame) f;
		}
		return null;
	}

	/** The first component of the type whose text is the given one, or any text if null. */
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(text(c)))) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String text(Component c) {
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JLabel) return ((JLabel) c).getText();
		return null;
	}

	static void click(Component c, int button) throws Exception {
		SwingUtilities.invokeAndWait(() -> press(c, button));
	}

	/** Clicks on the event thread itself. */
	static void press(Component c, int button) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, button));
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what + "\n" + log());
			Thread.sleep(100);
		}
	}

	static String log() {
		return WinManager.logArea.getText();
	}

	static boolean noServerAlive() {
		return ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive);
	}
}
