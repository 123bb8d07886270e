package com.tcs.efiling.form.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *          SubmitFORMRequest Object.
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SubmitAllFormsRequest")
@XmlType(name = "", propOrder = {
		"userId",
		"password",
		"dob",
		"formName",
		"asstYear",
		"caUserId",
		"caUserPan",
		"asPan",
		"formType",
		"revisionReason",
		"description",
		"nonAuditFlag",
		"dscFlag",
		"certChain",
		"signature",
		"version", "jarHash"
})
public class SubmitFORMRequest {

	@XmlElement(name = "UserId")
	private String userId;

	@XmlElement(name = "Password")
	private String password;

	@XmlElement(name = "Dob")
	private String dob;

	@XmlElement(name = "DscFlag")
	private String dscFlag;

	@XmlElement(name = "CertChain")
	private String certChain;

	@XmlElement(name = "Signature")
	private String signature;

	@XmlElement(name = "FormName")
	private String formName;

	@XmlElement(name = "AsstYear")
	private String asstYear;

	@XmlElement(name = "CaUserId")
	private String caUserId;

	@XmlElement(name = "NonAuditFlag")
	private String nonAuditFlag;
	@XmlElement(name = "Version")
	private String version;
	@XmlElement(name = "JarHash")
	private String jarHash;
	
	@XmlElement(name = "CaUserPan")
	private String caUserPan;
	
	@XmlElement(name = "AsPan")
	private String asPan;
	
	@XmlElement(name = "FormType")
	private String formType;
	
	@XmlElement(name = "RevisionReason")
	private String revisionReason;
	
	@XmlElement(name = "Description")
	private String description;
	
	
	public SubmitFORMRequest() {

	}

	public SubmitFORMRequest(String userId, String password, String dob, String dscFlag, String cerChain, String signature,
			String asstYear, String auditFlag) {

	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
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
	 * @param dscFlag
	 *            the dscFlag to set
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
	 * @param certChain
	 *            the certChain to set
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
		return asstYear.trim().substring(0, 4);
	}

	/**
	 * @param asstYear
	 *            the asstYear to set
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
	 * @param nonAuditFlag
	 *            the nonAuditFlag to set
	 */
	public void setNonAuditFlag(String nonAuditFlag) {
		this.nonAuditFlag = nonAuditFlag;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param dob
	 *            the dob to set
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

	/**
	 * @return the userId
	 */
	public String getUsername() {
		return this.userId;
	}

	/**
	 * @return the signature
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
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the jarHash
	 */
	public String getJarHash() {
		return jarHash;
	}

	/**
	 * @param jarHash the jarHash to set
	 */
	public void setJarHash(String jarHash) {
		this.jarHash = jarHash;
	}

	/**
	 * @return the caUserId
	 */
	public String getCaUserId() {
		return caUserId;
	}

	/**
	 * @param caUserId the caUserId to set
	 */
	public void setCaUserId(String caUserId) {
		this.caUserId = caUserId;
	}

	/**
	 * @return the caUserPan
	 */
	public String getCaUserPan() {
		return caUserPan;
	}

	/**
	 * @param caUserPan the caUserPan to set
	 */
	public void setCaUserPan(String caUserPan) {
		this.caUserPan = caUserPan;
	}

	/**
	 * @return the asPan
	 */
	public String getAsPan() {
		return asPan;
	}

	/**
	 * @return the formType
	 */
	public String getFormType() {
		return formType;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param asPan the asPan to set
	 */
	public void setAsPan(String asPan) {
		this.asPan = asPan;
	}

	/**
	 * @param formType the formType to set
	 */
	public void setFormType(String formType) {
		this.formType = formType;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the revisionReason
	 */
	public String getRevisionReason() {
		return revisionReason;
	}

	/**
	 * @param revisionReason the revisionReason to set
	 */
	public void setRevisionReason(String revisionReason) {
		this.revisionReason = revisionReason;
	}

}
