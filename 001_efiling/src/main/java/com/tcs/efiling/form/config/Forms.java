/*
 * JAXB binding of the FORMS root element: a list of FORM entries followed by one Utilitys element.
 */
package com.tcs.efiling.form.config;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Forms is the POJO corresponding to FORM_CONFIG.xml. 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FORMS")
@XmlType(name = "", propOrder = { "itr", "utilitys" })
public class Forms {

	// Each FORM element becomes one Form in document order, the order initFORMConfig indexes them
	// in.
	@XmlElement(name = "FORM")
	private List<Form> itr;

	@XmlElement(name = "Utilitys")	
	private Utilitys utilitys;

	public List<Form> getItr() {
		return itr;
	}

	public void setItr(List<Form> itr) {
		this.itr = itr;
	}

	public Utilitys getUtilitys() {
		return utilitys;
	}

	public void setUtilitys(Utilitys utilitys) {
		this.utilitys = utilitys;
	}

}
