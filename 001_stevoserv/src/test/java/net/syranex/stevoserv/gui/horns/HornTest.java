/*
 * Checks that getFileName turns the name ab_xyz into DSXYZ.ogg.
 */
package net.syranex.stevoserv.gui.horns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HornTest {

	@Test
	void fileNameReplacesPrefixWithDs() {
		Horn horn = new Horn();
		horn.name = "ab_xyz";
		assertEquals("DSXYZ.ogg", horn.getFileName());
	}
}
