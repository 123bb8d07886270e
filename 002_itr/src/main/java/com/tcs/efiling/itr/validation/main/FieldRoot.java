/*
 * JAXB mapping for a <field> element. Its name attribute identifies the field, and each nested
 * <field-validator> becomes a FieldValidatorRoot that is configured as it is unmarshalled.
 */
package com.tcs.efiling.itr.validation.main;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "field")
@XmlAccessorType(XmlAccessType.FIELD)
public class FieldRoot {

	/**
	 * Stays null when the element has no field-validator children, because field access leaves it
	 * unset.
	 */
	@XmlElement(name = "field-validator")
	List<FieldValidatorRoot> fieldValidatorRoot;

	@XmlAttribute(name = "name")
	String name;

	public List<FieldValidatorRoot> getFieldValidatorRoot() {
		return fieldValidatorRoot;
	}

	public void setFieldValidatorRoot(List<FieldValidatorRoot> fieldValidatorRoot) {
		this.fieldValidatorRoot = fieldValidatorRoot;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
