/*
 * JAXB request body, with root element GetCaListRequest, that asks for the CA users who may file
 * one form and assessment year for an assessee identified by user id, password and date of birth.
 * Callers fill it only through the setters, and propOrder fixes the marshalled element order as
 * UserId, Password, Dob, FormName, AsstYear.
 */
package com.tcs.efiling.form.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * GetCARequest asks for the CA users who may file the form for the assessee.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetCaListRequest")
@XmlType(name = "", propOrder = { "userId", "password", "dob", "formName", "asstYear" })
public class GetCARequest {

	@XmlElement(name = "UserId")
	private String userId;

	@XmlElement(name = "Password")
	private String password;

	@XmlElement(name = "Dob")
	private String dob;

	@XmlElement(name = "FormName")
	private String formName;

	@XmlElement(name = "AsstYear")
	private String asstYear;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public void setAsstYear(String asstYear) {
		this.asstYear = asstYear;
	}
}
