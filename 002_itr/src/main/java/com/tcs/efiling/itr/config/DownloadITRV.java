/*
 * JAXB-bound object for a DownloadITRV XML element, holding seven strings that each map to a
 * capitalised child element. Field access means JAXB reads and writes the fields directly, so the
 * getters and setters serve only application code.
 */
package com.tcs.efiling.itr.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DownloadITRV")
@XmlType(name = "", propOrder = {"userId","password","dob","itr","asstYear","pan","ackNo"})
public class DownloadITRV {
	@XmlElement(name="UserId")
	private String userId;
	@XmlElement(name = "Password")
	private String password;
	@XmlElement(name = "Dob")
	private String dob;
	@XmlElement(name = "AckNo")
	private String ackNo;
	@XmlElement(name = "ITR")
	private String itr;
	@XmlElement(name = "Pan")
	private String pan;
	@XmlElement(name = "AsstYear")
	private String asstYear;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	public String getAckNo() {
		return ackNo;
	}
	public void setAckNo(String ackNo) {
		this.ackNo = ackNo;
	}
	public String getItr() {
		return itr;
	}
	public void setItr(String itr) {
		this.itr = itr;
	}
	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getAsstYear() {
		return asstYear;
	}
	public void setAsstYear(String asstYear) {
		this.asstYear = asstYear;
	}

}
