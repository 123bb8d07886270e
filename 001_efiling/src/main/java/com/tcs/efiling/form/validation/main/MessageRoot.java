/*
 * Holds one validator message: an optional key attribute and the element text. FieldValidatorRoot
 * uses the key when it is present and otherwise the text.
 */
package com.tcs.efiling.form.validation.main;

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
