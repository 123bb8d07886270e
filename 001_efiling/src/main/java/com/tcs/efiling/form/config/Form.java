package com.tcs.efiling.form.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One FORM entry of FORM_CONFIG.xml: form name, assessment year, version folder and CA flag
 * ("Y" for a form that a CA files).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Form {

	@XmlElement(name = "Name")
	private String name;

	@XmlElement(name = "AsstYear")
	private String asstYear;

	@XmlElement(name = "Ver")
	private String version;

	@XmlElement(name = "CaFlag")
	private String caFlag;

	public String getName() {
		return name;
	}

	public String getAsstYear() {
		return asstYear;
	}

	public String getVersion() {
		return version;
	}

	public String getCaFlag() {
		return caFlag;
	}
}
