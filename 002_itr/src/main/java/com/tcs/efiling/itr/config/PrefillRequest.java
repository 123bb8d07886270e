/*
 * JAXB-bound PrefillRequest message carrying six string fields. With field access JAXB reads and
 * writes the fields directly, and propOrder fixes the element order as UserId, Password, Dob, ITR,
 * AsstYear, AddressFlag.
 */
package com.tcs.efiling.itr.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
    // Bound to the element AddressFlag, not AddrFlag.
    @XmlElement(name = "AddressFlag")
    private String addrFlag;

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

    public String getAddrFlag() {
        return addrFlag;
    }

    public void setAddrFlag(String addrFlag) {
        this.addrFlag = addrFlag;
    }

    // Alias for getUserId that returns the same field; it adds no XML element, because JAXB here
    // binds fields rather than getters.
    public String getUsername() {
        return this.userId;
    }


}
