/*
 * A row model pairing an itr value and an asstYear value with a check box. The two-argument
 * constructor starts the box selected. The no-argument constructor leaves every field null until
 * the setters fill them.
 */
package com.tcs.efiling.form.main;

import javafx.scene.control.CheckBox;

public class Update {

    String itr;
    CheckBox update;
    String asstYear;

    public Update() {
    }

    public Update(String itr, String asstYear) {        
        this.itr = itr;
        this.asstYear = asstYear;
        update = new CheckBox();
        update.setSelected(true);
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
