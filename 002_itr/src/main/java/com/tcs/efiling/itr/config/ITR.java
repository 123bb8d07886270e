package com.tcs.efiling.itr.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One ITR entry of ITR_CONFIG.xml: ITR name, assessment year and version folder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ITR {

	@XmlElement(name = "Name")
	private String name;

	@XmlElement(name = "AsstYear")
	private String asstYear;

	@XmlElement(name = "Ver")
	private String version;

	public String getName() {
		return name;
	}

	public String getAsstYear() {
		return asstYear;
	}

	public String getVersion() {
		return version;
	}
}
