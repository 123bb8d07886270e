/*
 * Binds a GetCaListResponse XML root element through JAXB field access, mapping each repeated
 * CaUser child element to one CaUserModel in the list.
 */
package com.tcs.efiling.form.config;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *          GetCAResponse Object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetCaListResponse")
@XmlType(name = "", propOrder = {
		"caUsers"
})
public class GetCAResponse  {
	
	// Stays null when no CaUser elements appear, and the getter passes that null through.
	@XmlElement(name = "CaUser")
    List<CaUserModel> caUsers;

	
	/**
	 * @return the caUsers
	 */
	public List<CaUserModel> getCaUsers() {
		return caUsers;
	}

	
	
	
	/**
	 * @param caUsers the caUsers to set
	 */
	public void setCaUsers(List<CaUserModel> caUsers) {
		this.caUsers = caUsers;
	}

	

}
