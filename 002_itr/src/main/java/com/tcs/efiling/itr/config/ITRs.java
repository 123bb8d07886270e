/*
 * JAXB root for the ITRS element: a list of ITR entries followed by one Utilitys element, read
 * through field access by ITRConfigUtil.initITRConfig.
 */
package com.tcs.efiling.itr.config;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ITRS")
@XmlType(name = "", propOrder = { "itr", "utilitys" })
public class ITRs {
	// Each repeated ITR child becomes one list entry in document order, which sets the year order
	// of ITRConfigUtil.ASSTYEAR_ITR.
	@XmlElement(name="ITR")
	private List<ITR> itr;
	@XmlElement(name="Utilitys")
	private Utilitys utilitys;

	public List<ITR> getItr() {
		return itr;
	}
	public void setItr(List<ITR> itr) {
		this.itr = itr;
	}
	public Utilitys getUtilitys() {
		return utilitys;
	}
	public void setUtilitys(Utilitys utilitys) {
		this.utilitys = utilitys;
	}

}
