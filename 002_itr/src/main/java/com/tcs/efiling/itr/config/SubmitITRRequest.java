/*
 * JAXB-bound SubmitITRRequest message of thirteen string fields. With field access JAXB reads the
 * fields directly, so the getters and setters serve Java callers only. Every value is a String, so
 * any number, flag or encoding format is set by whoever fills it in.
 */
package com.tcs.efiling.itr.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SubmitITRRequest")
@XmlType(name = "", propOrder = {
        "userId",
        "password",
        "dob",
        "itr",
        "asstYear",
        "version",
        "pan",
        "dscFlag",
        "certChain",
        "signature",
        "section44AB",
        "verifPan",
        "jarHash"
})
public class SubmitITRRequest {

    @XmlElement(name = "UserId")
    private String userId;

    @XmlElement(name = "Section44AB")
    private String section44AB;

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

    @XmlElement(name = "ITR")
    private String itr;

    @XmlElement(name = "AsstYear")
    private String asstYear;

    // A plain string here, unlike the BigDecimal Ver element of Utilitys.
    @XmlElement(name = "Version")
    private String version;

    // Bound to Pan, while SavedXml uses the element name PAN for its pan field.
    @XmlElement(name = "Pan")
    private String pan;

    @XmlElement(name = "VerifPan")
    private String verifPan;

    @XmlElement(name = "JarHash")
    private String jarHash;

    public String getJarHash() {
        return jarHash;
    }

    public void setJarHash(String jarHash) {
        this.jarHash = jarHash;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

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

    public String getDscFlag() {
        return dscFlag;
    }

    public void setDscFlag(String dscFlag) {
        this.dscFlag = dscFlag;
    }

    public String getCertChain() {
        return certChain;
    }

    public void setCertChain(String certChain) {
        this.certChain = certChain;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getItr() {
        return itr;
    }

    public void setItr(String itr) {
        this.itr = itr;
    }

    public String getAsstYear() {
        return asstYear;
    }

    public void setAsstYear(String asstYear) {
        this.asstYear = asstYear;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getVerifPan() {
        return verifPan;
    }

    public void setVerifPan(String verifPan) {
        this.verifPan = verifPan;
    }

    public String getSection44AB() {
        return section44AB;
    }

    // The parameter differs from the field only in case, so the assignment needs no this.
    public void setSection44AB(String section44ab) {
        section44AB = section44ab;
    }

}
