/*
 * Base for field validators: a subclass implements validate and reports a failure through the
 * instance addFieldError, which sets hasErrors. The error goes to Validator's FIELD_ERRORS during
 * a full pass, or straight to the page through the two static WebEngines. errorCode holds the
 * message key taken from the rule's message element. shortCircuit lets Validator.blur stop after a
 * failing validator. Static helpers read a DOM control's value or name.
 */
package com.tcs.efiling.form.validation.main;

import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.main.MainController;
import com.tcs.efiling.form.main.ValidationCacher;

import javafx.scene.web.WebEngine;

import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLTextAreaElement;

/**
 * Base class extended by all form validators
 */
public abstract class ValidatorInteface {
	/**
	 * LOG
	 */
	public final static Logger LOG = Logger.getLogger(ValidatorInteface.class);
	
	/**
	 * errorCode
	 */
	String errorCode = null;
	/**
	 * hasErrors
	 */
	private boolean  hasErrors= false;
	
	/**
	 * Package-private because Validator.blur reads it directly; it is set from the rule's
	 * short-circuit attribute.
	 */
	boolean shortCircuit;

	/**
	 * @param val
	 * @param name
	 * @param validator
	 * @throws ValidationException
	 */
	public abstract void validate(String val,  String name,Validator validator) throws ValidationException;

	/**
	 * @param name
	 * @param validator
	 */
	public void addFieldError( String name,Validator validator) {
		// errorCode serves as the message key. A null validator, or one outside a full pass, sends
		// the error straight to the page.
		try{
			hasErrors = true;
			if(validator != null && validator.isValidateCalled){
				Validator.addFieldError2(name,validator, errorCode);
			}else{
				addFieldError(name, errorCode);
			}
		}catch(Exception e){
			LOG.error("Error in addFieldError.", e);
			System.out.println("Error in addFieldError name: "+name);
		}
	}

	public void setMessageKey(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Resolves the key through ValidationCacher.getError, then shows the message in both engines:
	 * addErrorHome in one, addErrors in the other. Failures are printed, not thrown.
	 */
	public static void addFieldError(String name, String errorMsg) {
		try{
			WebEngine errEngine = MainController.formErrEngine;
			WebEngine itrEngine = MainController.itrEngine;
			errorMsg = ValidationCacher.getError(errorMsg);
			itrEngine.executeScript("addErrorHome('" + jsString(name) + "',\"" + jsString(errorMsg) + "\");");
			errEngine.executeScript("addErrors('" + jsString(name) + "',\"" + jsString(errorMsg) + "\");");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Only input, select and textarea elements give a value; any other object gives null. The
	 * value is trimmed.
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

		if(val!=null){
			val = val.trim();
		}
		
		return val;
	}

	/**
	 * A name attribute holding the text "null" is turned into a real null.
	 */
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

		if(val!=null && val.equals("null")){
			val = null;
		}
		
		return val;
	}
	
	/**
	 * Validator.blur calls this before each validate, because the same instance is reused across
	 * fields.
	 */
	public void resetHasErrors() {
		hasErrors = false;
	}
	
	public boolean hasErrors() {
		return hasErrors;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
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

	/**
	 * Same escaping as Validator.jsString, for values placed inside quoted JS string literals.
	 */
	private static String jsString(String s) {
		String text = String.valueOf(s);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
