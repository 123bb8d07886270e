/*
 * Holds an ITR name and assessment year with a CheckBox that the two-argument constructor creates
 * already ticked. The no-argument constructor leaves all three fields null.
 */
package com.tcs.efiling.itr.main;

import javafx.scene.control.CheckBox;

public class Update {

	String itr;
	
	CheckBox update;
	
	String asstYear;
	
	public Update() {
		
	}
	
	public Update(String itr,String asstYear) {
		this.itr = itr;
		this.asstYear = asstYear;
		this.update = new CheckBox();
		this.update.setSelected(true);
	}

	public String getAsstYear() {
		return asstYear;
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

	public CheckBox getUpdate() {
		return update;
	}

	public void setUpdate(CheckBox update) {
		this.update = update;
	}
	
	
}
