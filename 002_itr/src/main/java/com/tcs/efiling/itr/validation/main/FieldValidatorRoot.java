/*
 * Maps a <field-validator> element through its setters, so unmarshalling builds a configured
 * validator. The type attribute picks and instantiates the validator class, and the message and
 * short-circuit settings are pushed into it. After the element ends, each param is applied to it
 * by name. Setters that touch validator depend on setType having created it first.
 */
package com.tcs.efiling.itr.validation.main;

import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.main.ValidationCacher;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "field-validator")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class FieldValidatorRoot {
	
	static final Logger LOG =  Logger.getLogger(FieldValidatorRoot.class);
	List<ParamRoot> params;
	MessageRoot message;
	String type;
	String shortCircuit;
	/**
	 * Transient, so JAXB never maps it; it is only the object the setters configure.
	 */
	@XmlTransient
	ValidatorInteface validator;
	
	/**
	 * Never returns null. An absent list yields a new empty list, which is stored, so that JAXB
	 * fills it; afterUnmarshal then applies the params.
	 */
	public List<ParamRoot> getParams() {
		if(params==null){
			params = new ArrayList<ParamRoot>();
		}
		return params;
	}

	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		setParams(getParams());
	}
	@XmlElement(name = "param")
	public void setParams(List<ParamRoot> params) {
		this.params = params;
		// Each param is applied on its own, so a failing one is logged and the rest still run. A
		// null value is passed as null; any other value is trimmed first.
		for (ParamRoot param : params) {
			try {
				ValidationCacher.invokeMethod(validator, param.name,param.value == null ? param.value : param.value.trim());
			} catch (Exception e) {
				LOG.error("iniatialization error in param"+" name:"+param.name+" param.value :"+param.value);
				LOG.error("Error is:",e);
			}
		}
	}
	public String getType() {
		return type;
	}
	@XmlAttribute(name = "type")
	public void setType(String type) {
		this.type = type;
		try {
			// Looks the type up in VALIDATORS_NAME_VAL to get a class name and calls its no-arg
			// constructor. On failure the error is only logged and validator is left unchanged.
			validator = (ValidatorInteface) Class.forName(ValidationCacher.VALIDATORS_NAME_VAL.getProperty(type)).newInstance();
		} catch (Exception e) {
			LOG.error("Error in setType for type:"+type);
			LOG.error("Error is:",e);
		} 
	}
	public ValidatorInteface getValidator() {
		return validator;
	}
	public void setValidator(ValidatorInteface validator) {
		this.validator = validator;
	}
	public MessageRoot getMessage() {
		return message;
	}
	@XmlElement(name = "message")
	public void setMessage(MessageRoot message) {
		this.message = message;
		// The key attribute wins, and the element text is used only when no key is given.
		if(message.key!=null){
			validator.setMessageKey(message.key);
		}else{
			validator.setMessageKey(message.value);
		}
	}
	public String getShortCircuit() {
		return shortCircuit;
	}
	@XmlAttribute(name = "short-circuit")
	public void setShortCircuit(String shortCircuit) {
		this.shortCircuit = shortCircuit;
		if(shortCircuit!=null){
			validator.setShortCircuit(Boolean.valueOf(shortCircuit));
		}else{
			validator.setShortCircuit(false);
		}
	}

}
