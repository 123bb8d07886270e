/*
 * Root of the validation XML. Binds each field child of validators into a FieldRoot, keeping
 * document order, through direct field access.
 */
package com.tcs.efiling.form.validation.main;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "validators")
@XmlAccessorType(XmlAccessType.FIELD)
public class ValidatorRoot
{
	@XmlElement(name = "field")
	List<FieldRoot> fieldRoots;

	public List<FieldRoot> getFieldRoots()
	{
		return fieldRoots;
	}

	public void setFieldRoots(List<FieldRoot> fieldRoots)
	{
		this.fieldRoots = fieldRoots;
	}

	
}
