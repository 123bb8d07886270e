/*
 * Base for field validators: a subclass implements validate() and reports failure through
 * addFieldError(name, validator), which sets hasErrors and, using errorCode as the message key,
 * either stores the message in Validator's FIELD_ERRORS during validateAll() or scripts it onto
 * both page engines. Validator.blur() resets hasErrors before each validate() and reads hasErrors
 * and shortCircuit afterwards. Static helpers read the value and name of input, select and
 * textarea elements.
 */
package com.tcs.efiling.itr.validation.main;

import com.tcs.efiling.itr.main.ValidationCacher;

import javafx.scene.web.WebEngine;

import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLTextAreaElement;

public abstract class ValidatorInteface {

	String errorCode = null;

	private boolean hasErrors = false;

	/**
	 * When true and this validator fails, blur() skips the field's later validators.
	 */
	boolean shortCircuit;

	public abstract void validate(String fieldValue, String fieldName,
			Validator validator) throws ValidationException;

	/**
	 * hasErrors is set before reporting, so the failure counts even if reporting throws;
	 * exceptions are printed, not rethrown.
	 */
	public void addFieldError(String name, Validator validator) {
		try {
			hasErrors = true;
			if (validator.isValidateCalled)
				Validator.addFieldError2(name, validator, errorCode);
			else
				addFieldError(name, validator, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error in addFieldError name: " + name);
		}
	}

	public void setMessageKey(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Resolves the key and shows the message in both engines, without recording it in
	 * FIELD_ERRORS.
	 */
	public static void addFieldError(String name, Validator validator,
			String errorMsg) {
		try {
			WebEngine errEngine = validator.getFormITRErrEngine();
			WebEngine itrEngine = validator.getItrEngine();
			errorMsg = ValidationCacher.getError(errorMsg);

			itrEngine.executeScript("addErrorHome('" + name + "',\"" + errorMsg
					+ "\");");
			errEngine.executeScript("addErrors('" + name + "',\"" + errorMsg
					+ "\");");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the trimmed value, or null for any other element type.
	 */
	public static String getFieldValue(Object obj) {
		String val = null;
		if (obj instanceof HTMLInputElement) {
			HTMLInputElement inputElement = (HTMLInputElement) obj;
			val = inputElement.getValue();
		} else if (obj instanceof HTMLSelectElement) {
			HTMLSelectElement selectElement = (HTMLSelectElement) obj;
			val = selectElement.getValue();
		} else if (obj instanceof HTMLTextAreaElement) {
			HTMLTextAreaElement textAreaElement = (HTMLTextAreaElement) obj;
			val = textAreaElement.getValue();
		}

		if (val != null) {
			val = val.trim();
		}

		return val;
	}

	public static String getFieldName(Object obj) {
		String val = null;
		if (obj instanceof HTMLInputElement) {
			HTMLInputElement inputElement = (HTMLInputElement) obj;
			val = inputElement.getAttribute("name");
		} else if (obj instanceof HTMLSelectElement) {
			HTMLSelectElement selectElement = (HTMLSelectElement) obj;
			val = selectElement.getAttribute("name");
		} else if (obj instanceof HTMLTextAreaElement) {
			HTMLTextAreaElement textAreaElement = (HTMLTextAreaElement) obj;
			val = textAreaElement.getAttribute("name");
		}

		// The literal string "null" is treated as no name.
		if (val != null && val.equals("null")) {
			val = null;
		}

		return val;
	}

	public void resetHasErrors() {
		this.hasErrors = false;
	}

	public boolean hasErrors() {
		return this.hasErrors;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isHasErrors() {
		return hasErrors;
	}

	public void setHasErrors(boolean hasErrors) {
		this.hasErrors = hasErrors;
	}

	public boolean isShortCircuit() {
		return shortCircuit;
	}

	public void setShortCircuit(boolean shortCircuit) {
		this.shortCircuit = shortCircuit;
	}

}
