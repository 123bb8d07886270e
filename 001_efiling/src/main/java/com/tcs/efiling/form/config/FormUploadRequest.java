package com.tcs.efiling.form.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FormUploadRequest holds the input of a form submission, bound to the SubmitFormRequest element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SubmitFormRequest")
@XmlType(name = "", propOrder = { "userId", "password", "dob", "formName",
	    "asstYear", "nonAuditFlag", "dscFlag", "certChain", "signature", "version", "jarHash" })
public class FormUploadRequest {

	
	// Element names are capitalized in XML, while the Java fields are camel case.
	@XmlElement(name="UserId")
	private String userId;

	@XmlElement(name = "Password")
	private String password;

	@XmlElement(name="Dob")
	private String dob;
	
	@XmlElement(name="DscFlag")
	private String dscFlag;

	@XmlElement(name="CertChain")
	private String certChain;

	@XmlElement(name="Signature")
	private String signature;

	@XmlElement(name="FormName")
	private String formName;

	@XmlElement(name="AsstYear")
	private String asstYear;

	@XmlElement(name="NonAuditFlag")
	private String nonAuditFlag;
	
	@XmlElement(name="Version")
	private String version;

	@XmlElement(name="JarHash")
	private String jarHash;
	


public FormUploadRequest() {

}

	public FormUploadRequest(String userId , String password , String dob,String dscFlag , String cerChain ,String signature , String asstYear ,String auditFlag) {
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
	 * @return the dscFlag
	 */
	public String getDscFlag() {
		return dscFlag;
	}

	/**
	 * @param dscFlag the dscFlag to set
	 */
	public void setDscFlag(String dscFlag) {
		this.dscFlag = dscFlag;
	}

	/**
	 * @return the certChain
	 */
	public String getCertChain() {
		return certChain;
	}

	/**
	 * @param certChain the certChain to set
	 */
	public void setCertChain(String certChain) {
		this.certChain = certChain;
	}

	/**
	 * @return the formName
	 */
	public String getFormName() {
		return formName;
	}

	/**
	 * @param formName the formName to set
	 */
	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * @return the first four characters of the trimmed asstYear
	 */
	public String getAsstYear() {
		// Trims and keeps the first four characters, so " 2024-25 " becomes "2024". Null throws
		// NullPointerException, and fewer than four characters throws
		// StringIndexOutOfBoundsException. JAXB uses the field, so marshalled XML keeps the full
		// value.
		return asstYear.trim().substring(0, 4);
	}

	/**
	 * @param asstYear the asstYear to set
	 */
	public void setAsstYear(String asstYear) {
		this.asstYear = asstYear;
	}
	
	/**
	 * @return the nonAuditFlag
	 */
	public String getNonAuditFlag() {
		return nonAuditFlag;
	}

	/**
	 * @param nonAuditFlag the nonAuditFlag to set
	 */
	public void setNonAuditFlag(String nonAuditFlag) {
		this.nonAuditFlag = nonAuditFlag;
	}
	
	
	/**
	 * @param password the Password to set
	 */
	
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param dob the DOB to set
	 */
	public void setDob(String dob) {
		this.dob = dob;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the dob
	 */
	public String getDob() {
		return dob;
	}

	// Returns the same value as getUserId().
	public String getUsername() {
	return userId;	}
	
	/**
	 * @return the Signature
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	
	/**
	 * @param version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	public String getJarHash() {
		return jarHash;
	}

	public void setJarHash(String jarHash) {
		this.jarHash = jarHash;
	}
	
	
}
