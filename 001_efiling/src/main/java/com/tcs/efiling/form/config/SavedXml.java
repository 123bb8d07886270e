package com.tcs.efiling.form.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class SavedXml.
 */
@XmlRootElement(name = "SavedXml")
@XmlAccessorType(XmlAccessType.FIELD)
public class SavedXml {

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

	public SavedXml(){
		
	}
	/**
	 * @return the asstYear
	 */
	public String getAsstYear() {
		return asstYear;
	}
	
	/**
	 * @return the pan
	 */
	public String getPan() {
		return pan;
	}

	/**
	 * @param pan the pan to set
	 */
	public void setPan(String pan) {
		this.pan = pan;
	}

	/**
	 * @param asstYear
	 *            the asstYear to set
	 */
	public void setAsstYear(String asstYear) {
		this.asstYear = asstYear;
	}

	/**
	 * @return the itr
	 */
	public String getItr() {
		return itr;
	}

	/**
	 * @param itr
	 *            the itr to set
	 */
	public void setItr(String itr) {
		this.itr = itr;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return asstYear+","+itr+","+time+","+path+","+pan;
	}

}
