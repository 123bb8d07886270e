/*
 * Accepts a field only when its text is one of the codes loaded once, at class initialisation,
 * into a static set shared by every instance and by isValidIfsc. If loading throws, the error is
 * only logged and the set keeps whatever lines were read before the failure.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class IFSCValidator  extends ValidatorInteface {
	public static final Logger	LOG			= Logger.getLogger(IFSCValidator.class);
	
	private static Set<String> validCodes = new HashSet<String>();
	
	static {
		loadCodes();
	}
	
	private static void loadCodes() {
		try {
			// The source is read as gzip-compressed text in the platform default charset, one code
			// per line, and each line is stored untrimmed.
			GZIPInputStream gzis = new GZIPInputStream(ITRConfigUtil.getIFSCURL());
			BufferedReader br = new BufferedReader(new InputStreamReader(gzis));
			String code = null;
			while( (code=br.readLine()) != null) {
				validCodes.add(code);
			}
			br.close();
			gzis.close();
		}
		catch(Exception e) {
			LOG.error("Error: ", e);
		}
	}

	private boolean doTrim;
	
	@Override
	public void validate(String val, String name, Validator validator) throws ValidationException {
		// Null and empty values are accepted without any lookup.
		if (val == null || val.length() <= 0) {
			return;
		}
		if (doTrim) {
			val = val.trim();
			if (val.length() <= 0) {
				return;
			}
		}
		// The lookup is exact and case-sensitive, so without doTrim a code with surrounding spaces
		// fails.
		if (!validCodes.contains(val)) {
			addFieldError(name,  validator);
		}
	}

	public boolean isDoTrim() {
		return doTrim;
	}

	public void setDoTrim(boolean doTrim) {
		this.doTrim = doTrim;
	}

	/**
	 * Unlike validate, this neither trims nor skips empty input.
	 */
	public static boolean isValidIfsc(String val) {
		if(validCodes.contains(val)){
			return true;
		}
		return false;
	}
}
