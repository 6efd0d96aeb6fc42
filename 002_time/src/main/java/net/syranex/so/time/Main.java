/*
 * Every minute, writes the local time as month, day, hour and minute digits to timestamp.txt
 * beside the jar.
 */
package net.syranex.so.time;

import java.io.File;
import java.io.FileWriter;
import java.security.CodeSource;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Main {

	public static void main(String[] args) {
		try {
			while (true) {
				// For example, 5 March at 14:07 becomes "03051407".
				DateTimeFormatter datetimeformat = DateTimeFormatter.ofPattern("MMddHHmm");
				LocalDateTime now = LocalDateTime.now();
				String nowString = datetimeformat.format(now);
				
				// Write the timestamp file next to the running jar
				CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
				// Converting to a URI first decodes escapes such as %20 in the path.
				File jarFile = new File(codeSource.getLocation().toURI().getPath());
				File file = new File(jarFile.getParentFile(), "timestamp.txt");
				// Truncates any existing file, so it holds only the latest stamp.
				FileWriter writer = new FileWriter(file);
				writer.write(nowString);
				writer.flush();
				writer.close();
				System.out.println("Outputting: '" + nowString + "' to '" + file.getAbsolutePath() + "'.");
				Thread.sleep(1000 * 60);
			}
		} catch (Exception e) {
			// Any failure ends the loop and the program.
			e.printStackTrace();
		}
	}
}
