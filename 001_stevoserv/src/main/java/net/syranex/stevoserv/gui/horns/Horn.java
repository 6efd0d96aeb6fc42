/*
 * Holds one horn's name, info text, original audio bytes, bitrates, gain and state flags.
 */
package net.syranex.stevoserv.gui.horns;

public class Horn {
	public String name;
	public String info;
	public byte[] audioOrig;
	public int origBitrate;
	public int reqBitrate;
	public double gainDb;
	public boolean removed, imported, modified;
	
	public Horn(){
		removed = false;
		imported = false;
		modified = false;
	}
	
	public String getFileName(){
		// Replaces the three-character prefix of the name with "DS"
		String out = name.substring(3);
		// For example, the name "abcHorn1" gives "DSHORN1.ogg". A name shorter than three
		// characters throws.
		out = out.toUpperCase();
		return "DS"+out+".ogg";
	}
	
}
