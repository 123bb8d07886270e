package com.tcs.efiling.itr.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Answer of the update check: CurentVersion "Y" when the utility is the latest, else the file
 * type and location of the new version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Download")
public class Download {

	@XmlElement(name = "CurentVersion")
	private String curentVersion;

	@XmlElement(name = "FileType")
	private String fileType;

	@XmlElement(name = "Location")
	private String location;

	public String getCurentVersion() {
		return curentVersion;
	}

	public String getFileType() {
		return fileType;
	}

	public String getLocation() {
		return location;
	}
}
