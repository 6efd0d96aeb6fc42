/*
 * Builds the main window and manages one server child process: starting it, force-stopping it,
 * watching it and restarting it. A Swing timer calls doTick every two seconds; the first tick only
 * checks that the configured executable exists, and later ticks either start a stopped server when
 * auto-start is on and a start was primed, or pass a running one to UpdateRunning. UpdateRunning
 * reads the log's last line to track idling and stops the server when it has died or looks frozen.
 * Each start first backs up the log and merges stored leaderboard records into a cold store and a
 * generated Lua file.
 */
package net.syranex.stevoserv.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.syranex.stevoserv.Settings;

public class WinManager {
    /**UI*/
    private String version = "0.9.8";
    /**
     * Static so the static log method and Settings can write to it; it is null until initalizeUI
     * creates it, so nothing may log before then.
     */
    public static JTextArea logArea;
    private JFrame frameMain;
    private JButton[] buttonModes = new JButton[3];
    private JLabel labelStatus;
	private JButton buttonServerStartStop;
	private JCheckBox checkboxAutorestart;
	private JLabel labelHeartbeat;
	
	/**VARIABLES*/
	private boolean serverIsRunning = false;
	/**
	 * Set only on the first tick; while false, every later tick returns at once and the start
	 * button refuses to start.
	 */
	private boolean serverIsExecFound = false;
	/**
	 * True after a manual start and false after a manual stop; while true and auto-start is on,
	 * each tick that finds the server stopped starts it again.
	 */
	private boolean serverIsPrimedToStart = false;
	/**
	 * Drives both the three-second start-button lockout and the four-minute grace period before
	 * freeze detection.
	 */
	private long serverLastStartedMs = 0;
	private boolean serverIsIdle = false;
	/**
	 * Time of the last tick whose log line differed from serverLastLogLine; feeds the 90-second
	 * freeze check.
	 */
	private long serverLastLogChange = 0;
	private String serverLastLogLine = ""; //used to detect log changes

	private Process process;
	/**
	 * The JVM's working directory; the executable check, log backup, logs folder and leaderboard
	 * files are resolved against it.
	 */
	private Path currentDir = Path.of("").toAbsolutePath();
	
	/**
	 * Counts doTick calls; tick 1 is handled apart from all others.
	 */
	private int ticks = 0;
	private Timer tickTimer;

    public WinManager() {
        initalizeUI();

        //First tick checks for the executable.
        doTick();
        
        // Swing timers fire on the event dispatch thread, so later ticks can touch the UI
        // components directly.
        tickTimer = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doTick();
            }
        });
        tickTimer.start();
    }
    
    /**
	 * Starts the srb2kart server process.
	 */
	public void startServer() {
		if(serverIsRunning) {
			log("Tried to start server, but server already running!");
			return;
		}
		// Backup, cold-store merge and launch share one try, so any failure in them, including a
		// malformed leaderboard record, aborts the start and leaves the server marked stopped.
		try {
			//Backup old log
			backupLog();
			//Do cold store generation.
			WinManager.generateColdStore(currentDir);
			//Launch server
			List<String> command = new ArrayList<>();
			command.add(Settings.launchExecutable);
			// Splits on spaces followed by an even number of double quotes, meaning spaces outside
			// quotes; for example -file "my map.dat" -x gives three pieces, and stripping the
			// quotes leaves my map.dat as one argument.
			String[] splitArgs = Settings.launchParameters[Settings.mode].split(" (?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
			for (String arg : splitArgs) {
			    if (!arg.isBlank()) {
			        command.add(arg.trim().replace("\"", "")); //strip quotes
			    }
			}
            ProcessBuilder builder = new ProcessBuilder(command);
            // The console output is not read, so it is dropped rather than left to fill a pipe.
            builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
            process = builder.start();
            //CleanUp
            buttonServerStartStop.setText("STOP");
            labelStatus.setText("STARTING");
            // Recorded only after a successful launch, so a failed start restarts neither the
            // lockout nor the grace period.
            serverLastStartedMs = System.currentTimeMillis();
            serverIsRunning = true;
			log("Starting server.");
		} catch (Exception e) {
			log("Unable to start server: "+e);
		}
	}
	
	/**
	 * Kills the process and marks server as stopped. (Nothing too special)
	 */
	public void stopServer() {
		log("Stopping server.");
	    if (process != null) {
	    	// Kills without a graceful shutdown; the state below is reset at once without waiting
	    	// for the process to exit.
	    	process.destroyForcibly();
	    } else {
	    	log("Can't kill. Already dead?");
	    }
		buttonServerStartStop.setText("START");
		labelStatus.setText("STOPPED");
        // serverIsPrimedToStart is left as it is, so a stop made by the watchdog is followed by an
        // auto-restart on a later tick.
        serverIsRunning = false;
	}


	/**SO READ A LINE FROM FILE*/
	public String getLastServerLogLine() throws InterruptedException {
		// Up to three reads are tried, 100 ms apart, when opening or reading the log throws; after
		// three failures null is returned.
		int attempts = 3;
	    while (attempts-- > 0) {
	        StringBuilder lastLine = new StringBuilder();

	        try (RandomAccessFile file = new RandomAccessFile(new File(Settings.logFile), "r")) {
	            long fileLength = file.length();
	            // An empty log yields an empty line.
	            if (fileLength == 0) return "";

	            long pointer = fileLength - 1;
	            file.seek(pointer);

	            // Go backwards char by char
	            while (pointer >= 0) {
	                file.seek(pointer);
	                // Each byte is read and cast to a char on its own.
	                char c = (char) file.read();

	                // When we hit a newline (that isn't the last char)
	                if (c == '\n' && pointer != fileLength - 1) {
	                    break;
	                }
	                lastLine.insert(0, c);
	                pointer--;
	            }

	        } catch (Exception e) {
	            Thread.sleep(100);
	            e.printStackTrace();
	            continue;
	        }
	        // trim also drops a carriage return left by CRLF line endings.
	        return lastLine.toString().trim();
	    }
	    return null;
	}
	
	public void backupLog() {
        try {
            File logFile = new File(currentDir.toString(), Settings.logFile);
            File logsDir = new File(currentDir.toString(), "logs");

            if (!logsDir.exists()) {
            	log("Log dir doesn't exist. Making it.");
                logsDir.mkdirs();
            }

            // Generate timestamp: yy-MM-dd-HH-mm-ss
            String timestamp = new SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(new Date());
            // Backups are named to the second, so two backups in the same second share a name and
            // the later one replaces the earlier.
            File backupFile = new File(logsDir, timestamp + ".txt");

            Files.copy(
                logFile.toPath(),
                backupFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING
            );

            log("Log backed up to: " + backupFile.getAbsolutePath());

        } catch (Exception e) {
            // Failures, such as no log file yet on a first run, are only printed, and the start
            // goes on without a backup.
            e.printStackTrace();
        }
    }
	
	/**
	 * performs extra monitors for when server is running.
	 * Checks if server crashed, and also checks for freezes.
	 */
	public void UpdateRunning() {
		// A process that has exited, or was never created, takes the else branch and is treated as
		// a crash.
		if(process!=null && process.isAlive()) {
			if(process.isAlive()) {
				try {
					String logLine = getLastServerLogLine().toLowerCase();
					// Every tick echoes the server's latest log line into the window.
					log(logLine);
					/** Check for if server is idle **/ //Ignore if hms check (for master server)
					if(!(logLine.contains("master server")||logLine.contains("hms")||logLine.contains("request"))) {
						if(logLine.contains("idle")||logLine.contains("idling")) { //server is considered 'idle' if it has nothing going on
							if(!serverIsIdle) {
								log("Server seems idle. Waiting for it to not be idle..");
								labelStatus.setText("IDLE");
								serverIsIdle = true;
							}
						} else {
							if(serverIsIdle) {
								serverIsIdle = false;
								labelStatus.setText("RUNNING");
								log("Server no longer idle. Monitoring..");
							}
						}
					}
					/** Update last log change if no match **/
					if(!logLine.equals(serverLastLogLine)) {
						serverLastLogLine = logLine;
						serverLastLogChange = System.currentTimeMillis();
					}
				} catch (Exception e) {
					log("Unable to read log! This shouldn't happen!" + e);
				}
				/** Kill process if hasn't updated in a bit and isn't idle and has been running for a bit **/
				if(!serverIsIdle	&& System.currentTimeMillis()-serverLastStartedMs>1000*60*4	&& System.currentTimeMillis()-serverLastLogChange>1000*90) {
					log("Last log change was >90s ago. Assuming frozen. Stopping.");
					stopServer();
				}
			}
		} else {
			log("Server died on it's own? Cleaning..");
			// serverIsPrimedToStart is untouched here, so auto-start relaunches the server on a
			// following tick.
			stopServer();
		}
	}
	
	/**
	 * Called every 2 seconds to process logic.
	 */
	public void doTick() {
		// Tick 1 comes from the constructor and ticks 2 onward from the timer.
		ticks++;
        if(ticks==1) { //on tick 1, check if exe exists.
        	if(!fileExistsInWorkingDir(Settings.launchExecutable)) {
        		log(Settings.launchExecutable+" not found in same dir this jar is in! Things won't work!");
        		serverIsExecFound=false;
        	} else {
        		serverIsExecFound=true;
        	}
        	// Tick 1 does only the check, even when auto-start is on.
        	return;
        }
        // The executable is never rechecked after tick 1, so a missing one stays blocking until
        // the program restarts.
        if(!serverIsExecFound) //if folder issue keep from messing with things
        	return;
        //Tick update for autorestart.
        if(!serverIsRunning) {
        	// Prints the auto-start state on ticks 11, 21 and so on, every 20 s at the 2 s
        	// interval.
        	if(ticks%10==1) log("Debug: "+Settings.autoStart +"|"+serverIsPrimedToStart);
            // Both must hold, so auto-start alone does not launch the server when the program
            // opens; a manual start has to prime it first.
            if((Settings.autoStart && serverIsPrimedToStart))
            	startServer();
        }
        // A separate check rather than an else, so a server started earlier in this same tick is
        // watched at once.
        if(serverIsRunning) {
        	UpdateRunning();
        }
	}
	
	/**
	 * Checks if the specified file exists in the current working directory
	 *
	 * @param fileName name of the file to check (example: "config.txt")
	 * @return true if file exists in the working directory, false otherwise
	 */
	public boolean fileExistsInWorkingDir(String fileName) {
	    // The full path is logged on each call.
	    File targetFile = new File(currentDir.toString(), fileName);
		log(targetFile.toString());
		// A directory with that name does not count.
		if(targetFile.exists()) {
			if(targetFile.isFile()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Updates the mode set for the mode and updates UI accordingly.
	 */
	private void updateMode(int mode) {
		// Only the shared setting changes; a running server keeps its old arguments until the next
		// start.
		Settings.mode = mode;
		for (int i = 0; i < buttonModes.length; i++) {
		    if(mode==i) {
		    	// Red marks the selected mode, green the others.
		    	buttonModes[i].setBackground(Color.RED);
		    } else {
		    	buttonModes[i].setBackground(Color.GREEN);
		    }
		}
	}
	
	/**
	 * Appends to the window and echoes to standard output; moving the caret keeps the newest line
	 * in view. Synchronized on the class, which serializes calls but does not move them onto the
	 * event dispatch thread.
	 */
	public static synchronized void log(final String message) {
	    logArea.append(message + "\n");
	    logArea.setCaretPosition(logArea.getDocument().getLength());
	    System.out.println("Log: " + message);
	}

    /**
     * Create the application.
     */
    public void initalizeUI() {
        frameMain = new JFrame();
        frameMain.getContentPane().setBackground(Color.PINK);
        frameMain.setBackground(Color.ORANGE);
        frameMain.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/net/syranex/stevoserv/assets/gfx/16x16stevo.png")));
        frameMain.setResizable(false);
        frameMain.setTitle("AND STEVO - "+version);
        frameMain.setBounds(100, 100, 361, 300);
        frameMain.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Null layout: every component below is placed by its fixed bounds.
        frameMain.getContentPane().setLayout(null);
        
        //save user data
        frameMain.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Runs before EXIT_ON_CLOSE ends the JVM, so the settings file holds the latest
                // mode and auto-start choice.
                Settings.saveSettings();
            }
        });

        //Log Area
        logArea = new JTextArea();
        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(logArea);
        scrollPane.setBounds(1, 1, 344, 120);
        scrollPane.setBorder(null);
        // Both scroll bars are hidden; the caret move in log is what keeps the latest lines
        // visible.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        frameMain.getContentPane().add(scrollPane);
        
        JLabel labelMode = new JLabel("Modes");
        labelMode.setBounds(223, 132, 46, 14);
        frameMain.getContentPane().add(labelMode);

		// Buttons stack down from (223,149) in 30-pixel steps, so mode 2 sits at y=209.
		int baseX=223,baseY=149,offsetY=30;
		for(int i=0; i<buttonModes.length; i++) {
			// A final copy of the loop index for the listener to capture.
			final int modeIndex = i;
	        JButton button = new JButton();
	        button.setBackground(Color.GREEN);
	        button.setToolTipText("Left click to trigger, right click to edit");
	        button.setText(Settings.launchParameterNames[i]);
	        button.setBounds(baseX, baseY+offsetY*i, 112, 23);
	        button.addMouseListener(new MouseAdapter() {
	            @Override
	            public void mouseClicked(MouseEvent e) {
	                if (SwingUtilities.isRightMouseButton(e)) {
	                	// Constructs a WinModeEdit for this mode index.
	                	new WinModeEdit(modeIndex);
	                }
	                if (SwingUtilities.isLeftMouseButton(e)) {
	                	updateMode(modeIndex);
	                }
	            }
	        });
	        buttonModes[i] = button;
	        frameMain.getContentPane().add(button);
		}
        
        //Status & stuff
        JLabel labelStatusstatic = new JLabel("Status: ");
        labelStatusstatic.setBounds(11, 132, 54, 14);
        frameMain.getContentPane().add(labelStatusstatic);
        labelStatus = new JLabel("STOPPED");
        labelStatus.setForeground(Color.BLACK);
        labelStatus.setFont(new Font("Tahoma", Font.BOLD, 11));
        labelStatus.setBounds(75, 132, 75, 14);
        frameMain.getContentPane().add(labelStatus);
          
        //Start/Stop button & tooltip
        buttonServerStartStop = new JButton("Start");
        buttonServerStartStop.setBackground(Color.GREEN);
        buttonServerStartStop.setToolTipText("Starts or stops the server. (Note: Kills srb2k FORCEFULLY)");
        buttonServerStartStop.setBounds(11, 179, 75, 23);
        frameMain.getContentPane().add(buttonServerStartStop);
        buttonServerStartStop.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                	if(serverIsRunning) {
                		stopServer();
                		serverIsPrimedToStart = false; //a manual stop is not restarted
                	} else {
                		if(!serverIsExecFound) {
                			log("Not safe to start! Needs to be in same dir as "+Settings.launchExecutable);
                		} else {
                			// Example: a click 2 s after the last successful start is refused;
                			// serverLastStartedMs starts at 0, so the first click always passes.
                			if(System.currentTimeMillis()-serverLastStartedMs>1000*3) { //Lock start button for 3 seconds
                				startServer();
                    			// Primed even if startServer failed, so later ticks keep retrying
                    			// while auto-start is on.
                    			serverIsPrimedToStart = true;
                    		} else {
                    			log("Please wait 3 seconds before trying to start the server again.");
                    		}
                		}
                	}
                }
            }
        });
        
        //Autorestart on crash or something
        checkboxAutorestart = new JCheckBox("Autorestart");
        checkboxAutorestart.setBackground(Color.PINK);
        // Set again after the settings load below, since loading happens later.
        checkboxAutorestart.setSelected(Settings.autoStart);
        checkboxAutorestart.setToolTipText("Starts the server automatically when/if it goes down.");
        checkboxAutorestart.setBounds(6, 149, 97, 23);
        frameMain.getContentPane().add(checkboxAutorestart);
        checkboxAutorestart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
    			// Fires however the box is toggled, mouse or keyboard, so the setting follows it.
    			Settings.autoStart = checkboxAutorestart.isSelected();
            }
        });
        
        /**Heartbeat stuff**/
        labelHeartbeat = new JLabel("");
        labelHeartbeat.setBounds(11, 236, 92, 14);
        frameMain.getContentPane().add(labelHeartbeat);
		
		//Settings instance
		Settings.loadSettings();
		// Paints the mode buttons for the loaded mode.
		updateMode(Settings.mode); //update UI
		checkboxAutorestart.setSelected(Settings.autoStart);
		
		//Open UI.
        frameMain.setVisible(true);
    }
    
    public static final int F_SEP = 15;

	/**
	 * One leaderboard entry; its components follow the file's tab-separated column order.
	 */
	public static record LeaderboardScoreHandler(
		String map,
		String name,
		String skin,
		String color,
		int time,
		String splits,
		int flags,
		String stat,
		String checksum
	) {
		/**
		 * Joins all nine fields with tabs, the inverse of parseScore; an empty checksum still
		 * leaves a trailing tab, which parseScore reads back as an empty ninth field.
		 */
		private String serialize() {
			return String.join("\t",
				map,
				name,
				skin,
				color,
				Integer.toString(time),
				splits,
				Integer.toString(flags),
				stat,
				checksum
			);
		}
	}

	/**
	 * Merges the live leaderboard file and the cold store, drops duplicates, and splits the result
	 * by whether a checksum is present.
	 */
	public static void generateColdStore(Path currentDir) throws IOException {
		log("Merging kart records into coldstore.");
		Path leaderboardPath = currentDir.resolve("luafiles").resolve("leaderboard.txt");
		Path coldStorePath = currentDir.resolve("luafiles").resolve("leaderboard.coldstore.txt");
		Path recordsLuaPath = currentDir.resolve("SO_LB_RC.lua");

		List<LeaderboardScoreHandler> recordsList = new ArrayList<>();
		// The live file is read first, so when two matching scores have equal times the live one
		// is kept.
		recordsList.addAll(loadRecordsFromFile(leaderboardPath));
		recordsList.addAll(loadRecordsFromFile(coldStorePath));

		// LinkedHashMap keeps maps, and the scores within them, in first-seen order.
		Map<String, List<LeaderboardScoreHandler>> records = new LinkedHashMap<>();
		for (LeaderboardScoreHandler score : recordsList) addScore(records, score);

		List<String> accepted = new ArrayList<>();
		List<String> rejected = new ArrayList<>();
		for (List<LeaderboardScoreHandler> mapRecords : records.values()) {
			for (LeaderboardScoreHandler score : mapRecords) {
				String serialized = score.serialize();
				// A record with an empty ninth field goes back to leaderboard.txt; any with a
				// checksum is stored and exported.
				if (!score.checksum().isEmpty()) accepted.add(serialized); else rejected.add(serialized);
			}
		}

		// Cold store and Lua export are written before the live file is truncated, so if either
		// write throws, leaderboard.txt still holds its records.
		writeLines(coldStorePath, accepted);
		writeRecordsLua(recordsLuaPath, accepted);
		writeLines(leaderboardPath, rejected);
	}

	private static LeaderboardScoreHandler parseScore(String score) {
		// Limit -1 keeps trailing empty fields, so a line ending in a tab still counts its empty
		// last column.
		String[] fields = score.split("\t", -1);
		if (fields.length < 8) {
			throw new IllegalArgumentException(
				"Invalid leaderboard record: expected at least 8 fields, found "
					+ fields.length + ": " + score
			);
		}
		// Eight fields mean no checksum; fields past the ninth are ignored.
		String checksum = fields.length > 8 ? fields[8] : "";
		// time and flags are parsed as integers after stripping, and a non-numeric value throws
		// NumberFormatException.
		return new LeaderboardScoreHandler(
			fields[0],
			fields[1],
			fields[2],
			fields[3],
			Integer.parseInt(fields[4].strip()),
			fields[5],
			Integer.parseInt(fields[6].strip()),
			fields[7],
			checksum
		);
	}

	private static List<LeaderboardScoreHandler> loadRecordsFromFile(Path path) throws IOException {
		List<LeaderboardScoreHandler> records = new ArrayList<>();
		try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped; a malformed line throws and aborts the whole merge.
				line = line.strip();
				if (!line.isEmpty()) records.add(parseScore(line));
			}
		} catch (NoSuchFileException ignored) {}
		return records;
	}

	private static void addScore(
		Map<String, List<LeaderboardScoreHandler>> records,
		LeaderboardScoreHandler score
	) {
		// computeIfAbsent creates the list the first time a map name is seen.
		List<LeaderboardScoreHandler> mapRecords =
			records.computeIfAbsent(score.map(), ignored -> new ArrayList<>());
		for (int i = 0; i < mapRecords.size(); i++) {
			LeaderboardScoreHandler existing = mapRecords.get(i);
			// Example: same name and checksum with flags 0x13 and 0x23 match, since only the low
			// four bits (3) are compared; the lower time wins and a tie keeps the existing entry.
			if (sameScore(score, existing)) {
				if (isFasterScore(score, existing)) mapRecords.set(i, score);
				// Returning here keeps at most one entry per name, checksum and low flag bits in
				// each map's list.
				return;
			}
		}
		mapRecords.add(score);
	}

	private static boolean isFasterScore(LeaderboardScoreHandler a, LeaderboardScoreHandler b) {
		// Strictly lower time is faster; equal times are not.
		if (a.time() < b.time()) return true;
		return false;
	}
	
	private static boolean sameScore(LeaderboardScoreHandler a, LeaderboardScoreHandler b) {
		if (
			   !a.name().equals(b.name()) || !a.checksum().equals(b.checksum())
			|| (a.flags() & 0xF) != (b.flags() & 0xF)
		) return false;
		return true;
	}

	private static void writeLines(Path path, List<String> lines) throws IOException {
		// CREATE plus TRUNCATE_EXISTING replaces any old content, and an empty list leaves an
		// empty file.
		try (BufferedWriter writer = Files.newBufferedWriter(
			path,
			StandardCharsets.UTF_8,
			StandardOpenOption.CREATE,
			StandardOpenOption.TRUNCATE_EXISTING,
			StandardOpenOption.WRITE
		)) {
			for (String line : lines) {
				writer.write(line);
				writer.write('\n');
			}
		}
	}

	private static void writeRecordsLua(Path path, List<String> records) throws IOException {
		try (BufferedWriter writer = Files.newBufferedWriter(
			path,
			StandardCharsets.UTF_8,
			StandardOpenOption.CREATE,
			StandardOpenOption.TRUNCATE_EXISTING,
			StandardOpenOption.WRITE
		)) {
			// Emits a Lua block that builds a table of the record strings and passes each to
			// lb_add_coldstore_record_string.
			writer.write("do\n\tlocal AddColdStore = lb_add_coldstore_record_string\n\tlocal records = {\n");
			for (String record : records) {
				// Backslashes are doubled before quotes are escaped; in the other order the
				// backslash added for a quote would be doubled too. Example: a"b becomes a\"b.
				String escaped = record.replace("\\", "\\\\").replace("\"", "\\\"");
				writer.write("\t\t\"");
				writer.write(escaped);
				writer.write("\",\n");
			}
			writer.write("\t}\n\tfor _, str in ipairs(records) do\n\t\tAddColdStore(str)\n\tend\nend\n");
		}
	}
}
