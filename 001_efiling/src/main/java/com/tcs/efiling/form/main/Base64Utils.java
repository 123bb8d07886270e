/*
 * Encodes bytes as standard Base64 text, with padding and without line breaks.
 */
package com.tcs.efiling.form.main;

import java.util.Base64;

public class Base64Utils {

	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
