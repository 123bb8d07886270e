/*
 * JAXB-bound SavedXml entry with five string fields, each read and written directly through field
 * access; SavedXmlRoot holds a list of these.
 */
package com.tcs.efiling.itr.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SavedXml")
@XmlAccessorType(XmlAccessType.FIELD)
public class SavedXml {

    /**
     * The fields are package-private, so other classes in this package can set them without the
     * setters.
     */
    @XmlElement(name = "AsstYear")
    String asstYear;

    @XmlElement(name = "ITR")
    String itr;

    @XmlElement(name = "PAN")
    String pan;

    @XmlElement(name = "Time")
    String time;

    @XmlElement(name = "Path")
    String path;

    public String getAsstYear() {
        return asstYear;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setAsstYear(String asstYear) {
        this.asstYear = asstYear;
    }

    public String getItr() {
        return itr;
    }

    public void setItr(String itr) {
        this.itr = itr;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // Joins values in the order AsstYear, ITR, Time, Path, PAN, which differs from the field
        // order; e.g. asstYear=A, itr=I, time=T, path=P, pan=N gives A,I,T,P,N, and a null field
        // prints as null.
        return asstYear + "," + itr + "," + time + "," + path + "," + pan;
    }

}
