/*
 * Runs the time module's main on its own thread and waits up to 10 s for timestamp.txt to hold
 * eight bytes. The file sits beside the classes folder. Its content must match the current time as
 * MMddHHmm, read either before or after the run, which allows for a minute boundary. The thread is
 * then interrupted and must end within 5 s.
 */
package net.syranex.so.time;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class MainTest {

	@Test
	void writesTimeBesideClassesFolder() throws Exception {
		// The code source location is the compiled classes folder, and main writes into the folder
		// that contains it.
		Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path file = classes.resolveSibling("timestamp.txt");
		Files.deleteIfExists(file);
		DateTimeFormatter format = DateTimeFormatter.ofPattern("MMddHHmm");
		String before = format.format(LocalDateTime.now());
		Thread writer = new Thread(() -> Main.main(new String[0]));
		writer.start();
		long end = System.currentTimeMillis() + 10000;
		while (!(Files.exists(file) && Files.size(file) == 8) && System.currentTimeMillis() < end) Thread.sleep(50);
		String after = format.format(LocalDateTime.now());
		String written = Files.readString(file);
		assertTrue(written.equals(before) || written.equals(after), written);
		writer.interrupt();
		writer.join(5000);
		assertFalse(writer.isAlive());
	}
}
