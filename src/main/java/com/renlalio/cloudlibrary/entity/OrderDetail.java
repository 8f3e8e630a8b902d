/*
 * Full record of one order. It holds customer, creator, checker, dates, product, colour and price
 * fields as strings, plus lists of Attachment, Comment and Package entries. Every field starts
 * null and is reached only through its own getter and setter. The class is Serializable with a
 * fixed version, so the whole object, its lists included, can be written out together.
 */
package com.renlalio.cloudlibrary.entity;

import com.renlalio.cloudlib.bean.Attachment;
import com.renlalio.cloudlib.bean.Comment;

import java.io.Serializable;
import java.util.List;

public class OrderDetail implements Serializable {

    /**
     * Changing this value makes instances written under the old one fail to deserialize.
     */
    private static final long serialVersionUID = -1524444224257746422L;
    private String code;
    private String customer_name;
    private String check_man;
    private String create_man;
    private String create_time;
    private String space;
    private String check_tel;
    private String create_time2;
    private String jf_date;
    private String customer_addr;
    private String product_info;
    private String customer_id;
    private String order_type;
    private String customer_tel;
    private String color;
    /**
     * Stored as a String rather than a boolean, so callers compare text values themselves.
     */
    private String issupplement;
    /**
     * Both prices are kept as text, and no parsing or checking happens here.
     */
    private String price_ls;
    private String price_jm;
    private String level;
    private String remark;
    /**
     * Serializing an OrderDetail also serializes these lists and their elements, so that only
     * succeeds when the element types are serializable.
     */
    private List<Attachment> attachments;
    private List<Comment> comments;
    /**
     * Package here resolves to the entity class in this same package, not java.lang.Package,
     * because same-package types take precedence over the implicit java.lang import.
     */
    private List<Package> packages;

    public String getJf_date() {
        return jf_date;
    }

    public void setJf_date(String jf_date) {
        this.jf_date = jf_date;
    }

    public String getCheck_tel() {
        return check_tel;
    }

    public void setCheck_tel(String check_tel) {
        this.check_tel = check_tel;
    }

    public String getCreate_time2() {
        return create_time2;
    }

    public void setCreate_time2(String create_time2) {
        this.create_time2 = create_time2;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCheck_man() {
        return check_man;
    }

    public void setCheck_man(String check_man) {
        this.check_man = check_man;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreate_man() {
        return create_man;
    }

    public void setCreate_man(String create_man) {
        this.create_man = create_man;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getCustomer_addr() {
        return customer_addr;
    }

    public void setCustomer_addr(String customer_addr) {
        this.customer_addr = customer_addr;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this object.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getProduct_info() {
        return product_info;
    }

    public void setProduct_info(String product_info) {
        this.product_info = product_info;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPrice_ls() {
        return price_ls;
    }

    public void setPrice_ls(String price_ls) {
        this.price_ls = price_ls;
    }

    public String getPrice_jm() {
        return price_jm;
    }

    public void setPrice_jm(String price_jm) {
        this.price_jm = price_jm;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIssupplement() {
        return issupplement;
    }

    public void setIssupplement(String issupplement) {
        this.issupplement = issupplement;
    }

    /**
     * Like the other list getters, returns the stored reference and may be null if it was never
     * set.
     */
    public List<Package> getPackages() {
        return packages;
    }

    public void setPackages(List<Package> packages) {
        this.packages = packages;
    }

    @Override
    public String toString() {
        // Leaves out issupplement, price_ls, price_jm, level, remark and packages, so the output
        // does not show those values.
        return "OrderDetail [jf_date=" + jf_date + ", check_tel=" + check_tel + ", create_time2=" + create_time2
                + ", customer_name=" + customer_name + ", check_man=" + check_man + ", code=" + code + ", color="
                + color + ", create_man=" + create_man + ", space=" + space + ", customer_addr=" + customer_addr
                + ", create_time=" + create_time + ", product_info=" + product_info + ", customer_id=" + customer_id
                + ", order_type=" + order_type + ", customer_tel=" + customer_tel + ", attachments=" + attachments
                + ", comments=" + comments + "]";
    }
}
