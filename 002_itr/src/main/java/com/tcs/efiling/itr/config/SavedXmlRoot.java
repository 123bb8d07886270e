/*
 * JAXB root that wraps a repeated SavedXml element list.
 */
package com.tcs.efiling.itr.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SavedXmlRoot")
@XmlAccessorType(XmlAccessType.FIELD)
public class SavedXmlRoot {

    @XmlElement(name = "SavedXml")
    List<SavedXml> savedXmls;

    /**
     * Creates the list on first access, so callers never get null, and adding to the returned list
     * changes this root directly.
     */
    public List<SavedXml> getSavedXmls() {
        if (this.savedXmls == null) {
            this.savedXmls = new ArrayList<SavedXml>();
        }
        return this.savedXmls;
    }

    public void setSavedXmls(List<SavedXml> savedXmls) {
        this.savedXmls = savedXmls;
    }

}
