/*
 * Holds a validator message as a key attribute plus element text. FieldValidatorRoot.setMessage
 * uses the key when present, otherwise the text.
 */
package com.tcs.efiling.itr.validation.main;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "param")
@XmlAccessorType(XmlAccessType.FIELD)
public class MessageRoot {
	
	@XmlAttribute(name = "key")
	String key;
	
	@XmlValue
	String value;

}
