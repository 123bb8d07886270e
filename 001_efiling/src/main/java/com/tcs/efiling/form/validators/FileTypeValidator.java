package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

/**
 * Validates the type of file fields to check if they matches the required
 * criteria.
 * 
 */
public class FileTypeValidator extends ValidatorInteface {

	/** The regex. */
	private String regex;

	/** The file name. */
	private String fileName;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {

		// An empty or absent value means no file was chosen, so no type is checked.
		if (val != null && !val.isEmpty()) {
			// Takes the text after the last dot, e.g. "report.tar.gz" gives "gz". A name without a
			// dot gives the whole name, because lastIndexOf returns -1.
			String extension = val.substring(val.lastIndexOf(".") + 1);
			// String.matches needs the whole extension to match, so "pdf|jpg" accepts "pdf" but
			// not "pdfx".
			if (!(extension.matches(regex))) {
				addFieldError(name, validator);
			}
		}

	}

	/**
	 * Getter of regex.
	 * 
	 * @return the regex
	 */
	public String getRegex() {
		return regex;
	}

	/**
	 * Setter of the regex.
	 * 
	 * @param regex
	 *            the regex to set
	 */
	public void setRegex(String regex) {
		this.regex = regex;
	}

	/**
	 * Getter of file name.
	 * 
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Setter of file name.
	 * 
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
