package com.tcs.efiling.form.validation.main;

import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.main.ValidationCacher;

import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * PROPERTY access makes JAXB call these setters. setMessage calls into the validator built by
 * setType, which comes first as type is an attribute; setType also applies a short-circuit
 * attribute set before it.
 */
@XmlRootElement(name = "field-validator")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class FieldValidatorRoot {

	/**
	 * LOG
	 */
	final static Logger LOG = Logger.getLogger(FieldValidatorRoot.class);

	/**
	 * params
	 */
	List<ParamRoot> params;

	/**
	 * message
	 */
	MessageRoot message;
	/**
	 * type
	 */
	String type;

	/**
	 * validator instance created for the type
	 */
	@XmlTransient
	ValidatorInteface validator;

	/**
	 * @return the params
	 */
	public List<ParamRoot> getParams() {
		return params;
	}

	/**
	 * @param params
	 *            the params to set
	 */
	@XmlElement(name = "param")
	public void setParams(List<ParamRoot> params) {
		this.params = params;
	}

	/**
	 * JAXB fills the params after setParams, so they are applied to the validator here, each by
	 * name with its value trimmed.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (params != null) {
			for (ParamRoot param : params) {
				ValidationCacher.invokeMethod(validator, param.getName(),
						param.getValue() == null ? null : param.getValue().trim());
			}
		}
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	@XmlAttribute(name = "type")
	@SuppressWarnings("unchecked")
	public void setType(String type) {
		this.type = type;
		try {
			// The type is looked up in VALIDATORS_NAME_VAL to get a class name. An unknown type or
			// a failed instantiation is logged and ends the unmarshalling with its cause.
			Class classz = Class.forName(ValidationCacher.VALIDATORS_NAME_VAL.getProperty(type));
			validator = (ValidatorInteface) classz.newInstance();
		} catch (Exception e) {
			LOG.error("Error in setType for type:"+type);
			LOG.error("Error is:", e);
			throw new IllegalArgumentException("No validator for type: " + type, e);
		}
		if (shortCircuit != null) {
			validator.setShortCircuit(Boolean.valueOf(shortCircuit));
		}
	}

	/**
	 * @return the validator
	 */
	public ValidatorInteface getValidator() {
		return validator;
	}

	/**
	 * @param validator
	 *            the validator to set
	 */
	public void setValidator(ValidatorInteface validator) {
		this.validator = validator;
	}

	/**
	 * @return the message
	 */
	public MessageRoot getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	@XmlElement(name = "message")
	public void setMessage(MessageRoot message) {
		this.message = message;
		// A key attribute takes precedence. Otherwise the element's text becomes the validator's
		// message key.
		if (message.key != null) {
			validator.setMessageKey(message.key);
		} else {
			validator.setMessageKey(message.value);
		}
	}

	/**
	 * shortCircuit
	 */
	String shortCircuit;

	/**
	 * @return the shortCircuit
	 */
	public String getShortCircuit() {
		return shortCircuit;
	}

	/**
	 * @param shortCircuit
	 *            the shortCircuit to set
	 */
	@XmlAttribute(name = "short-circuit")
	public void setShortCircuit(String shortCircuit) {
		this.shortCircuit = shortCircuit;
		// A missing attribute means no short-circuit. Boolean.valueOf gives true only for "true"
		// in any case, so any other text means false. Before setType there is no validator yet.
		if (validator == null) {
		} else if (shortCircuit != null) {
			validator.setShortCircuit(Boolean.valueOf(shortCircuit));
		}else{
			validator.setShortCircuit(false);
		}
	}
}
