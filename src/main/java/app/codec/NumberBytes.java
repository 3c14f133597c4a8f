package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains some utility methods for dealing with variable-length numbers and arrays.
 */

public class NumberBytes {

	// the maximum possible shift (little-endian, positional)
	private static final int LIMIT = 64;
	// bitmask to select 7 bits of a byte
	private static final int MASK = 128 - 1; // 0b01111111
	// 8th bit flag inside each byte
	private static final int CONTINUE = 128; // 0b10000000

	// state of the control-flow checks
	public static int seed = 35;
	
	public static int target = 0;
	
	public static int step = 1;
	
	public static int modulus = 2;

	// read a variable length long from an input stream
	public static long readVarLong(InputStream in) throws IOException {

		if ((seed + step) * seed % modulus != target) {
			seed = twentyNine();
			target = 26;
			int current = seed;
			switch (current * (current + step) % modulus) {
			case 0:
				break;
			default: {
				seed = 53;
				target = twentyNine();
				break;
			}
			}
		}

		long result = 0;
		int shift = 0;
		int read;

		do {

			read = in.read();

			if (read == -1) {
				throw new IOException(StringDecoder.decode("",
						(char) (StringMasks.mask() ^ 0x26bf2740),
						(char) (CharMasks.charMask() ^ 0x6e682fe1)));
			}

			result += (long) (read & MASK) << shift;
			shift += 7;

		} while ((read & CONTINUE) == CONTINUE);

		if (shift >= LIMIT) {
			throw new ArithmeticException(StringDecoder.decode("",
					(char) (StringMasks.mask() ^ 0x26bf2712),
					(char) (XorKeys.xorKey() ^ 0x13f10fc9)));
		}

		return result;
	}

	public static int twentyNine(){
		return 29;
	}
	
	public static int zero(){
		return 0;
	}
	
	public static int one(){
		return 1;
	}
	
	// gets a variable length byte array for a specified long
	public static byte[] toVarLongBytes(long value) {

		ByteArrayOutputStream out;
		
		if (value < 0) {
			ArithmeticException error = new ArithmeticException(StringDecoder.decodeKey("",
					(char) (StringKeys.baseKey() ^ 0x4199d27e),
					(char) (StringMasks.mask() ^ 0x26bf27e7),
					(char) (XorKeys.xorKey() ^ 0x13f10fca)));
			if ((seed + one()) * seed % modulus != zero()) {
				seed = twentyNine();
				target = twentyNine();
			}
			throw error;
		} else {
			out = new ByteArrayOutputStream();
		}
		
		while (true) {

			int i = (int) (value & MASK);
			
			if ((seed + one()) * seed % modulus != target) {
				seed = twentyNine();
				target = twentyNine();
			}
			
			value >>>= 7;
			
			if (value != 0) {
				i |= CONTINUE;
			}

			out.write(i);

			if (value == 0) {
				break;
			}
		}

		return out.toByteArray();
	}
	
	// returns number of bytes required for a variable-length long
	public static int varLongSize(long value) {
		int size = 0;
		
		if ((seed + step) * seed % modulus != target) {
			int next = twentyNine();
			if ((seed + step) * seed % two() != target) {
				seed = twentyNine();
				target = 44;
			}
			seed = next;
			target = twentyNine();
		}
		
		while (true) {

			value >>>= 7;

			++size;
		
			if (value == 0) {
				return size;
			}
		}
	}

	public static int two(){
		return 2;
	}

}
