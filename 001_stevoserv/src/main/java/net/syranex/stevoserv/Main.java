package net.syranex.stevoserv;

import javax.swing.SwingUtilities;

import net.syranex.stevoserv.gui.WinManager;

public class Main {

	public static void main(String[] args) {
		// The window loads the settings and starts its own tick timer.
		SwingUtilities.invokeLater(WinManager::new);
	}
}
