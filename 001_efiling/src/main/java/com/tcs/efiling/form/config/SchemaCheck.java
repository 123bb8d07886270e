package com.tcs.efiling.form.config;

import java.io.File;
import java.util.List;

/**
 * A form file added for bulk submission, with the PAN and name read from it and its schema errors.
 */
public class SchemaCheck {

	private File formFile;
	private String pan;
	private String name;
	private List<String> schemaError;

	public File getFormFile() {
		return formFile;
	}

	public void setFormFile(File formFile) {
		this.formFile = formFile;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getSchemaError() {
		return schemaError;
	}

	public void setSchemaError(List<String> schemaError) {
		this.schemaError = schemaError;
	}
}
