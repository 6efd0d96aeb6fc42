/*
 * Holds the launcher's configuration as static fields that the whole program shares, and persists
 * them to a properties file in the working directory. loadSettings reads that file over the
 * fields, and saveSettings writes every field back, replacing the file. launchParameters and
 * launchParameterNames are parallel arrays indexed by mode, so one argument string is kept per
 * named mode. Both methods report through WinManager.log, so they must run only after the window's
 * log area exists.
 */
package net.syranex.stevoserv;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import net.syranex.stevoserv.gui.WinManager;

public class Settings {
	
	public static String launchExecutable = "srb2kart.exe";
	public static String logFile = "log.txt";
	/**
	 * One argument string per mode, in the same order as launchParameterNames and selected by
	 * mode.
	 */
	public static String[] launchParameters = new String[]{"","",""};
	public static final String[] launchParameterNames = new String[]{"Streamlined", "Uncut", "Agony"};
	public static int mode = 0;
	public static boolean autoStart = true;
    private static final String FILE_NAME = "settings.properties";

    public static void loadSettings() {
        Properties properties = new Properties();
        try (FileInputStream fis = new FileInputStream(FILE_NAME)) {
            properties.load(fis);
            for(int i=0; i<launchParameterNames.length; i++) {
            	// Each mode has its own key; mode 1, for example, is read from launchParams:Uncut,
            	// and a missing key becomes an empty string.
            	String parameters = properties.getProperty("launchParams:"+launchParameterNames[i]);
            	launchParameters[i] = (parameters==null)?"":parameters;
            }
            logFile = properties.getProperty("logFile", "log.txt");
            launchExecutable = properties.getProperty("launchExecutable", "srb2kart.exe");
            mode = Integer.parseInt(properties.getProperty("mode", String.valueOf(mode)));
            // parseBoolean of a missing key gives false, so a file without autoStart turns
            // auto-start off even though the field starts true.
            autoStart = Boolean.parseBoolean(properties.getProperty("autoStart"));
            WinManager.log("Loaded settings.");
        } catch (IOException e) {
            // A missing or unreadable file leaves every field at its current value.
            WinManager.log("Unable to load settings. Using defaults");
        }
    }

    public static void saveSettings() {
        Properties properties = new Properties();
        properties.setProperty("launchExecutable", launchExecutable);
        properties.setProperty("logFile", logFile);
        for(int i=0; i<launchParameterNames.length; i++) {
        	properties.setProperty("launchParams:"+launchParameterNames[i], launchParameters[i]);
        }
        properties.setProperty("mode", String.valueOf(mode));
        properties.setProperty("autoStart", String.valueOf(autoStart));
        try (FileOutputStream fos = new FileOutputStream(FILE_NAME)) {
            // All keys are written together, replacing the previous file contents.
            properties.store(fos, "User Settings");
            WinManager.log("Saving settings..");
        } catch (IOException e) {
        	WinManager.log("Unable to save settings: "+e);
        }
    }

}
