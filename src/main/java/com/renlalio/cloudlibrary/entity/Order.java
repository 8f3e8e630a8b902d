/*
 * Summary row for one order, with five string fields and an int budan value. It is not
 * Serializable, unlike OrderDetail.
 */
package com.renlalio.cloudlibrary.entity;

public class Order {
    private String code;
    private String customer_name;
    private String product_info;
    private String status;
    private String mat_color;
    /**
     * Defaults to 0 when it is never set. This class only stores and returns the value and gives
     * it no meaning.
     */
    private int budan = 0;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getProduct_info() {
        return product_info;
    }

    public void setProduct_info(String product_info) {
        this.product_info = product_info;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getMat_color() {
        return mat_color;
    }

    public void setMat_color(String mat_color) {
        this.mat_color = mat_color;
    }

    public int getBudan() {
        return budan;
    }

    public void setBudan(int budan) {
        this.budan = budan;
    }
}
