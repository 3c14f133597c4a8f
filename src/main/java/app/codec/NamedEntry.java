/*
 * Parses one text line into final fields: the line is split on a decoded separator, empty pieces
 * are dropped, and pieces one to five give a numeric range pair, four flag characters, an offset,
 * a device string and an inode, while every later piece is rejoined into the path.
 */
package app.codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NamedEntry {

	public final long rangeStart;
	
	public final long rangeEnd;
	
	public final boolean readable;
	
	public final boolean writable;
	
	public final boolean executable;
	
	public final boolean shared;
	
	public final long offset;
	
	public final String device;
	
	public final long inode;
	
	public final String path;
	
	public NamedEntry(String line) {
		List<String> components = new ArrayList<>(Arrays.asList(line.split(StringDecoder.decode("",
				(char)(StringKeys.baseKey() ^ 0x4199d2ab),
				(char)(StringKeys.baseKey() ^ 0x4199d28e)))));
		// Adjacent separators leave empty strings, which would shift every fixed index below.
		components.removeAll(Collections.singleton(""));
		
		String[] range = components.get(0).split(StringDecoder.decode(")",
				(char)(CharMasks.charMask() ^ 0x6e682f64),
				(char)(StringKeys.baseKey() ^ 0x4199d287)));
		
		// The decoded prefix is prepended before Long.decode, which picks the radix from the
		// prefix; a malformed piece throws NumberFormatException.
		rangeStart = Long.decode(StringDecoder.decodeKey("",
				(char)(StringMasks.mask() ^ 0x26bf27f3),
				(char)(CharMasks.charMask() ^ 0x6e682f8c),
				(char)(StringMasks.mask() ^ 0x26bf2763)) + range[0]);
		rangeEnd = Long.decode(StringDecoder.decode("",
				(char)(CharMasks.charMask() ^ 0x6e682f34),
				(char)(CharMasks.charMask() ^ 0x6e682fe0)) + range[1]);
		
		String permissions = components.get(1);
		readable = permissions.charAt(0) == 'r';
		writable = permissions.charAt(1) == 'w';
		executable = permissions.charAt(2) == 'x';
		// Any fourth character other than 'p' counts as shared.
		shared = permissions.charAt(3) != 'p';
		
		offset = Long.decode(StringDecoder.decodeKey("",
				(char)(StringMasks.mask() ^ 0x26bf27e0),
				(char)(CharMasks.charMask() ^ 0x6e682f6b),
				(char)(CharMasks.charMask() ^ 0x6e682fe2)) + components.get(2));
		device = components.get(3);
		inode = Long.parseLong(components.get(4));
		
		// At least six pieces are required, or get(5) throws IndexOutOfBoundsException.
		StringBuilder sb = new StringBuilder(components.get(5));
		if(components.size() > 6){
			for(int i = 6; i < components.size(); ++i){
				sb.append(StringDecoder.decode("",
						(char)(StringMasks.mask() ^ 0x26bf2738),
						(char)(XorKeys.xorKey() ^ 0x13f10fc8))).append(components.get(i));
			}
		}
		path = sb.toString();
	}
	
	
}
