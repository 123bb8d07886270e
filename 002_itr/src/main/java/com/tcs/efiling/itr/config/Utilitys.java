/*
 * JAXB root Utilitys holding a list of Utility elements and a Ver number.
 */
package com.tcs.efiling.itr.config;

import com.tcs.efiling.form.config.Utility;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Utilitys")
public class Utilitys {
    @XmlElement(name = "Utility")
    private List<Utility> utility;

    /**
     * BigDecimal keeps Ver exactly as written, so 1.10 and 1.1 differ under equals but not under
     * compareTo.
     */
    @XmlElement(name = "Ver")
    private BigDecimal version;

    /**
     * Unlike SavedXmlRoot, this does not create a list, so a new instance returns null.
     */
    public List<Utility> getUtility() {
        return utility;
    }

    public void setUtility(List<Utility> utility) {
        this.utility = utility;
    }

    public BigDecimal getVersion() {
        return version;
    }

    public void setVersion(BigDecimal version) {
        this.version = version;
    }

}
