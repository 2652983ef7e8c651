// Working replacement for the Decoder.BASE64Encoder library class, handing on to java.util.Base64.
package Decoder;

import java.util.Arrays;
import java.util.Base64;

public class BASE64Encoder {
	/** Base64 in lines of 76 characters (57 bytes), each ended by "\n". */
	public String encodeBuffer(byte[] data) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < data.length; i += 57) {
			byte[] chunk = Arrays.copyOfRange(data, i, Math.min(data.length, i + 57));
			text.append(Base64.getEncoder().encodeToString(chunk)).append('\n');
		}
		return text.toString();
	}
}
