/*
 * Holds a name string, a PW string and an int _id, each with one getter and one setter. The
 * strings start null and _id starts at 0.
 */
package com.renlalio.cloudlibrary.entity;

public class YFUser {
    private String dr_Name = null;
    private String dr_PW = null;
    private int _id;

    public String getDr_Name() {
        return this.dr_Name;
    }

    public void setDr_Name(String s) {
        this.dr_Name = s;
    }

    public String getDr_PW() {
        return this.dr_PW;
    }

    public void setDr_PW(String s) {
        this.dr_PW = s;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
