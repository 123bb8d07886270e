package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.main.WebServiceUtilSingle;
import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

import java.io.File;

/**
 * Validates the size of file fields to check if they matches the required
 * criteria.
 * 
 */
public class FileSizeValidator extends ValidatorInteface {

	/** The file size. */
	private String fileSize;

	/**
	 * fileSize must hold a whole number of bytes, since it is parsed with Long.parseLong on every
	 * check.
	 */
	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {

		// Look up the attachment stored for this field.
		File attachment = WebServiceUtilSingle.ALL_ATTACHMENTS.get(name);

		// No attachment stored under this field name means there is nothing to measure, so the
		// field passes.
		if (attachment != null) {
			long length = attachment.length();

			// if the size of the file is zero
			if (length == 0) {
				// An empty file is rejected just like one over the limit.
				addFieldError(name, validator);
				return;
			}

			// else check if the size got matches the criteria
			else if (length > Long.parseLong(fileSize)) {
				addFieldError(name, validator);
				return;
			}
		}

	}

	/**
	 * Getter of file size.
	 * 
	 * @return the fileSize
	 */
	public String getFileSize() {
		return fileSize;
	}

	/**
	 * Setter of the file size.
	 * 
	 * @param fileSize
	 *            the fileSize to set
	 */
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
