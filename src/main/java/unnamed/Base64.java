package unnamed;

//////////////////////////////////////////////////
// Standard Base64 Encoding
//////////////////////////////////////////////////
public final class Base64
{
	private static char[] ALPHABET = new char[64];
	private static byte[] DECODE_TABLE;

	static
	{
		int idx = 0;

		// A-Z
		for (char c = 'A'; c <= 'Z'; c++)
			ALPHABET[idx++] = c;
			
		// a-z
		for (char c = 'a'; c <= 'z'; c++)
			ALPHABET[idx++] = c;

		// 0-9
		for (char c = '0'; c <= '9'; c++)
			ALPHABET[idx++] = c;

		// '+' and '/' characters.
		ALPHABET[idx++] = '+';
		ALPHABET[idx] = '/';

		// Generate decoding matrix. Initialise matrix with -1's:
		DECODE_TABLE = new byte[128];
		
		// Characters outside the alphabet keep -1; only 7-bit characters have a slot.
		for (int i = 0; i < DECODE_TABLE.length; i++)
			DECODE_TABLE[i] = -1;
		
		// Set the codes correctly.
		for (int i = 0; i < ALPHABET.length; i++)
			DECODE_TABLE[ALPHABET[i]] = (byte)i;
	}


	/**
	 * Uses the platform default charset, so non-ASCII text can encode differently per device.
	 */
	public static String encode(String msg) {
		byte[] buf = msg.getBytes();
		return new String(encode(buf, buf.length));
	}


	/**
	 * Encodes a byte array into a Base64-encoded character array.
	 */
	public static char[] encode(byte[] data, int len)
	{
		// Number of characters before the '=' padding.
		int charcount = (len << 2) + 2;
		// Characters before the '=' padding, ceil(len*4/3): for len=4, (16+2)/3 = 6 of the 8
		// output characters carry data, leaving two '='.
		charcount = charcount / 3;

		// Output is rounded up to whole 4-character groups; len=0 gives an empty array.
		char[] base64 = new char[((len + 2) / 3) << 2];

		// Encode three bytes at a time.
		int charidx = 0, bytecount = 0;

		while (bytecount < len)
		{
			// Bytes past len read as zero so the last group still splits into 6-bit pieces; pieces
			// past charcount become '='.
			int b1 = data[bytecount++] & 0xff, b2 = 0, b3 = 0;
			
			if (bytecount < len)
				b2 = data[bytecount++] & 0xff;
			
			if (bytecount < len)
				b3 = data[bytecount++] & 0xff;

			// Encoded first 6-bits of b1
			int encoding = b1 >>> 2;
			base64[charidx++] = ALPHABET[encoding];

			// Encoded last 2-bits of b1 and first 4-bits of b2.
			encoding = (b1 & 0x3) << 4 | (b2 >>> 4);
			base64[charidx++] = ALPHABET[encoding];

			// Encoded last 4-bit of b2 and first 2-bits of b3.
			encoding = (b2 & 0xf) << 2 | (b3 >>> 6);

			// Set the padding character, if necessary:
			base64[charidx] = charidx < charcount ? ALPHABET[encoding] : '=';
			charidx++;

			// Encoded last 6-bits of b3.
			encoding = b3 & 0x3f;
			base64[charidx] = charidx < charcount ? ALPHABET[encoding] : '=';
			charidx++;
		}

		return base64;
	}
	
	
	/**
	 * Construction is disabled for this class.
	 */
	//////////////////////////////////////////////////
	private Base64()
	{
		return;
	}
	//////////////////////////////////////////////////
	
}
