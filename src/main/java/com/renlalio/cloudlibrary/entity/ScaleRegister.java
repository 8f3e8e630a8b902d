/*
 * Flat holder of twelve string fields, each with one getter and one setter and no checking or
 * conversion. Every field starts null. Numeric-looking values such as area are stored as text, so
 * any parsing is left to the caller.
 */
package com.renlalio.cloudlibrary.entity;

public class ScaleRegister {

    private String id;
    /**
     * Declaration order does not matter: LC1, LC2 and LC3 each have their own getter and setter.
     */
    private String LC2;
    private String LC1;
    private String LC3;
    private String area;
    private String hxf;
    private String hxt;
    private String hxw;
    private String hxc;
    private String lcxz;
    /**
     * 测量备注
     */
    private String cmt;
    private String hxOther;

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
     * The parameter lC1 differs from the field LC1 only by case, so the plain assignment reaches
     * the field. Naming the parameter LC1 would instead assign the parameter to itself.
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

    public String getHxOther() {
        return hxOther;
    }

    public void setHxOther(String hxOther) {
        this.hxOther = hxOther;
    }

}
