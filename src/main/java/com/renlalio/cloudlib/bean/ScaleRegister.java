/*
 * Holds one registration record as eleven nullable strings, each with a getter and setter and no
 * validation or conversion.
 */
package com.renlalio.cloudlib.bean;

/**
 * 建档的实体类
 */
public class ScaleRegister {
	/**
	 * Every field starts explicitly as null, so an unset value reads as null rather than as an
	 * empty string.
	 */
	private String id = null;
    
	private String LC1 = null;
	private String LC2 = null;
	private String LC3 = null;
	private String area = null;
	private String hxf = null;
	private String hxt = null;
	private String hxw = null;
	private String hxc = null;
	private String lcxz = null;
	private String cmt = null;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLC1() {
		return LC1;
	}
	/**
	 * The lower-case parameter names differ from the capitalized fields, so the bare assignments
	 * in these setters target the fields.
	 */
	public void setLC1(String lC1) {
		LC1 = lC1;
	}
	public String getLC2() {
		return LC2;
	}
	public void setLC2(String lC2) {
		LC2 = lC2;
	}
	public String getLC3() {
		return LC3;
	}
	public void setLC3(String lC3) {
		LC3 = lC3;
	}
	/**
	 * Area is text too, so callers must parse it before any calculation.
	 */
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getHxf() {
		return hxf;
	}
	public void setHxf(String hxf) {
		this.hxf = hxf;
	}
	public String getHxt() {
		return hxt;
	}
	public void setHxt(String hxt) {
		this.hxt = hxt;
	}
	public String getHxw() {
		return hxw;
	}
	public void setHxw(String hxw) {
		this.hxw = hxw;
	}
	public String getHxc() {
		return hxc;
	}
	public void setHxc(String hxc) {
		this.hxc = hxc;
	}
	public String getLcxz() {
		return lcxz;
	}
	public void setLcxz(String lcxz) {
		this.lcxz = lcxz;
	}
	public String getCmt() {
		return cmt;
	}
	public void setCmt(String cmt) {
		this.cmt = cmt;
	}

}
