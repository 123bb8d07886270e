package com.tcs.efiling.form.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
* 
*           PrefillRequest Object.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PrefillRequest")
@XmlType(name = "", propOrder = {
		"userId",
		"password",
		"dob",
		"itr",
		"asstYear",
		"addrFlag"
})
public class PrefillRequest {
	
	@XmlElement(name = "UserId")
    private String userId;
	
	@XmlElement(name = "Password")
    private String password;
	
	@XmlElement(name = "Dob")
    private String dob;
	
	@XmlElement(name = "ITR")
    private String itr;
	
	@XmlElement(name = "AsstYear")
    private String asstYear;
	
	@XmlElement(name = "AddressFlag")
    private String addrFlag;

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
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the dob
	 */
	public String getDob() {
		return dob;
	}

	/**
	 * @param dob the dob to set
	 */
	public void setDob(String dob) {
		this.dob = dob;
	}

	/**
	 * @return the itr
	 */
	public String getItr() {
		return itr;
	}

	/**
	 * @param itr the itr to set
	 */
	public void setItr(String itr) {
		this.itr = itr;
	}

	/**
	 * @return the asstYear
	 */
	public String getAsstYear() {
		return asstYear;
	}

	/**
	 * @param asstYear the asstYear to set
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
	 * @param addrFlag the addrFlag to set
	 */
	public void setAddrFlag(String addrFlag) {
		this.addrFlag = addrFlag;
	}
	
	public String getUsername() {
		return this.userId;
	}

	

}
