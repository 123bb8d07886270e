/*
 * Checks a field value against a set of valid codes read once, at class load, from a gzipped
 * resource with one code per line, obtained through FormConfigUtil.getIFSCURL. The set is static
 * and shared by every instance, and validate only reads it. An empty or absent value passes
 * without a lookup.
 */
package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class IFSCValidator extends ValidatorInteface {

	public static final Logger LOG = Logger.getLogger(IFSCValidator.class);

	private static Set<String> validCodes = new HashSet<String>();

	private boolean doTrim;

	static {
		// Runs once per class load. If reading fails, the error is only logged and the set stays
		// partly filled or empty, so any non-blank value not read from the resource then fails.
		loadCodes();
	}

	private static void loadCodes() {
		// gzipped list of valid codes, read with a buffered reader
		try (InputStream in = FormConfigUtil.getIFSCURL();
				GZIPInputStream gzis = new GZIPInputStream(in);
				BufferedReader br = new BufferedReader(new InputStreamReader(gzis))) {

			// reading line by line
			String code = null;

			while ((code = br.readLine()) != null) {
				// Lines are stored exactly as read, untrimmed, so a value must match a line
				// character for character.
				validCodes.add(code);
			}

		} catch (Exception e) {
			LOG.error("Error: ", e);
		}

	}

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		if (val == null || val.length() <= 0) {
			return;
		}

		String value;
		// With doTrim, a value of only spaces passes as empty; without it, surrounding spaces make
		// the lookup fail.
		if (doTrim) {
			value = val.trim();
			if (value.length() <= 0) {
				return;
			}
		} else {
			value = val;
		}

		if (!validCodes.contains(value)) {
			addFieldError(name, validator);
		}
	}

	public boolean isDoTrim() {
		return doTrim;
	}

	public void setDoTrim(boolean doTrim) {
		this.doTrim = doTrim;
	}

}
