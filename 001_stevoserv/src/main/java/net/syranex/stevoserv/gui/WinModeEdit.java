/*
 * Opens a window for editing the launch-parameter text of one mode. The text is loaded from
 * Settings.launchParameters[mode], and the title comes from Settings.launchParameterNames[mode].
 * "Save and Close" writes the text back and persists the settings. "Close" and the window's close
 * button discard the edits. The constructor shows the window itself.
 */
package net.syranex.stevoserv.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.syranex.stevoserv.Settings;

public class WinModeEdit extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTextArea textLaunchParameters = new JTextArea();
	
	/**
	 * Hides the window, then disposes it to release its native resources; the window and
	 * close-button paths both end here.
	 */
	private void doClose(){
		setVisible(false);
		dispose();
	}

	/**
	 * The mode must be a valid index into both Settings arrays, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public WinModeEdit(final int mode) {
		
		// The default close action is disabled so the window listener alone handles closing
		// through doClose.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle(Settings.launchParameterNames[mode]+" Editor");
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				doClose();
			}
		});
		setBounds(100, 100, 450, 300);
		
		contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
		textLaunchParameters.setFont(new Font("Monospaced", Font.BOLD, 13));
		textLaunchParameters.setLineWrap(true);
		textLaunchParameters.setWrapStyleWord(true);
		
		JScrollPane scrollPane = new JScrollPane(textLaunchParameters);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton buttonSaveClose = new JButton("Save and Close");
		buttonSaveClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Other mouse buttons are ignored.
				if(SwingUtilities.isLeftMouseButton(e)){
					// The edit is stored in the shared array before saveSettings runs, so the save
					// includes it.
					Settings.launchParameters[mode] = textLaunchParameters.getText();
					Settings.saveSettings();
					doClose();
				}
			}
		});
		buttonPanel.add(buttonSaveClose);
		
		JButton buttonClose = new JButton("Close");
		buttonClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e)){
					doClose();
				}
			}
		});
		buttonPanel.add(buttonClose);
		
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		textLaunchParameters.setText(Settings.launchParameters[mode]);
		
		setVisible(true);
	}

}
