/*
 * Holds one locally stored login account: its name, its password and its database row id.
 */
package com.renlalio.cloudlib.bean;

/**
 * 本地登录账号bean 
 */
public class YFUser {
	
	private String dr_Name = null;
	private String dr_PW = null;
	/**
	 * Stays 0 until it is set, for example by LoginDBManger.query from the _id column.
	 */
	private int _id ;
	
	public String getDr_Name() {
		return dr_Name;
	}
	public void setDr_Name(String dr_Name) {
		this.dr_Name = dr_Name;
	}
	public String getDr_PW() {
		return dr_PW;
	}
	public void setDr_PW(String dr_PW) {
		this.dr_PW = dr_PW;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}

}
