/*
 * Describes one package of an order as six strings with getters and setters. Because it is
 * Serializable, it can travel inside the package list of a serialized OrderDetail.
 */
package com.renlalio.cloudlib.bean;

import java.io.Serializable;

public class Package implements Serializable {
	/**
	 * Fixed, so an instance serialized earlier still deserializes while the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 7243212183714234871L;
	
	private String pkgnum;
	private String pkgname;
	private String batch;
	/**
	 * Kept as a string, so no ordering of values is enforced.
	 */
	private String step;
	private String ruku;
	private String chucang;
	
	public String getPkgnum() {
		return pkgnum;
	}
	public void setPkgnum(String pkgnum) {
		this.pkgnum = pkgnum;
	}
	public String getPkgname() {
		return pkgname;
	}
	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}
	public String getBatch() {
		return batch;
	}
	public void setBatch(String batch) {
		this.batch = batch;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getRuku() {
		return ruku;
	}
	public void setRuku(String ruku) {
		this.ruku = ruku;
	}
	public String getChucang() {
		return chucang;
	}
	public void setChucang(String chucang) {
		this.chucang = chucang;
	}
	

}
