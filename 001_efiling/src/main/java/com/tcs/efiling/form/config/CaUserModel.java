/*
 * JAXB binding for one CA user in the CA list response; only its UserId element is mapped and
 * read.
 */
package com.tcs.efiling.form.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One CA user of the GetCaListResponse.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CaUserModel {

	@XmlElement(name = "UserId")
	private String userId;

	public String getUserId() {
		return userId;
	}
}
