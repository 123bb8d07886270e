package com.tcs.efiling.form.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
*          forms request 
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PrefillRequestForms")
@XmlType(name = "", propOrder = {
		"userId",
		"password",
		"dob",
		"formName",
		"asstYear",
		"addrFlag"
})
public class PrefillRequestForms {

	@XmlElement(name = "UserId")
	private String userId;

	@XmlElement(name = "Password")
	private String password;

	@XmlElement(name = "Dob")
	private String dob;

	@XmlElement(name = "FORM")
	private String formName;

	@XmlElement(name = "AsstYear")
	private String asstYear;

	@XmlElement(name = "AddressFlag")
	private String addrFlag;

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param dob the dob to set
	 */
	public void setDob(String dob) {
		this.dob = dob;
	}

	/**
	 * @return the formName
	 */
	public String getFormName() {
		return formName;
	}

	/**
	 * @param formName
	 *            the formName to set
	 */
	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * @return the asstYear
	 */
	public String getAsstYear() {
		return asstYear;
	}

	/**
	 * @param asstYear
	 *            the asstYear to set
	 */
	public void setAsstYear(String asstYear) {
		this.asstYear = asstYear;
	}

	/**
	 * @return the addrFlag
	 */
	public String getAddrFlag() {
		return addrFlag;
	}

	/**
	 * @param addrFlag
	 *            the addrFlag to set
	 */
	public void setAddrFlag(String addrFlag) {
		this.addrFlag = addrFlag;
	}

}
