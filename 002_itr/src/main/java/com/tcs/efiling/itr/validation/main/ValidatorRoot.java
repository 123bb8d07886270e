/*
 * JAXB root for a "validators" XML document: each "field" child unmarshals into fieldRoots, bound
 * directly to the field because the access type is FIELD.
 */
package com.tcs.efiling.itr.validation.main;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="validators")
@XmlAccessorType(XmlAccessType.FIELD)
public class ValidatorRoot {

	@XmlElement(name="field")
		List<FieldRoot> fieldRoots ;

	public List<FieldRoot> getFieldRoots() {
		return fieldRoots;
	}

	public void setFieldRoots(List<FieldRoot> fieldRoots) {
		this.fieldRoots = fieldRoots;
	}

		
	
}
