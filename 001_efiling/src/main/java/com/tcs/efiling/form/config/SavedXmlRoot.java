/*
 * Binds a SavedXmlRoot element holding repeated SavedXml records through JAXB field access.
 */
package com.tcs.efiling.form.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SavedXmlRoot")
@XmlAccessorType(XmlAccessType.FIELD)
public class SavedXmlRoot {

	@XmlElement(name = "SavedXml")
	List<SavedXml> savedXmls;

	/**
	 * @return the savedXmls
	 */
	public List<SavedXml> getSavedXmls() {
		
		// Lazily creating the list lets callers add records to the returned list and have them
		// marshalled, even when the root had no SavedXml children.
		if(savedXmls == null){
			savedXmls = new ArrayList<>();
		}
		return savedXmls;
	}

	/**
	 * @param savedXmls
	 *            the savedXmls to set
	 */
	public void setSavedXmls(List<SavedXml> savedXmls) {
		this.savedXmls = savedXmls;
	}

	

}
