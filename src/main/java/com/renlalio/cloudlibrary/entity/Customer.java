/*
 * Holds one customer record as mostly string fields plus a few boolean and long flags, and is
 * Serializable so a whole instance can be written out and read back. Every string field except cid
 * starts as an empty string, while cid starts null unless the one-argument constructor sets it.
 * Two read-only accessors pick between pairs of fields, so callers should use them rather than
 * reading those fields directly.
 */
package com.renlalio.cloudlibrary.entity;

import android.text.TextUtils;

import com.renlalio.common.utils.a.b;

import java.io.Serializable;

public class Customer implements Serializable {

    /**
     * Fixed serialization version: changing it makes instances written under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 客户id
     */
    private String cid;
    /**
     * 客户姓名
     */
    private String cname = "";
    /**
     * 性别
     */
    private String csex = "";
    /**
     * 联系电话
     */
    private String ctel = "";
    /**
     * 地址
     */
    private String caddr = "";
    /**
     * 小区[选项]
     */
    private String loupan = "";
    /**
     * 客户GPS地址
     */
    private String gps = "";
    /**
     * 状态
     */
    private String cstatus = "";
    /**
     * 创建时间
     */
    private String ctime = "";
    /**
     * Empty by default; once it is set to a non-empty value, getTime returns it in place of ctime.
     */
    private String lctime0 = "";
    /**
     * 是否临时客户
     */
    private boolean temp = false;

    private boolean isSaveCon;

    /**
     * Public and used directly, since it has no getter or setter of its own.
     */
    public boolean read;

    /**
     * Public, yet also reached through getChecked and setChecked, so both routes change the same
     * field.
     */
    public boolean checked;

    public Customer(String cid) {
        this.cid = cid;
    }

    public Customer() {
    }

    /**
     * Goes through getCid, so a null cid and an empty cid both count as empty.
     */
    public boolean isCidEmpty() {
        return (TextUtils.isEmpty(getCid()));
    }

    /**
     * Never returns null: a cid left unset by the no-argument constructor comes back as an empty
     * string.
     */
    public String getCid() {
        return cid == null ? "" : cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public String getCsex() {
        return csex;
    }

    /**
     * The comparison starts from the constants, so a null csex gives false instead of throwing.
     * Only three exact strings match, and any other value, including one with extra spaces, gives
     * false.
     */
    public boolean isWomen() {
        return "女士".equals(csex)||"女".equals(csex)||"小姐".equals(csex);
    }

    public void setCsex(String csex) {
        this.csex = csex;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCtel() {
        return ctel;
    }

    public void setCtel(String ctel) {
        this.ctel = ctel;
    }

    public String getCaddr() {
        return caddr;
    }

    public void setCaddr(String caddr) {
        this.caddr = caddr;
    }

    public String getLoupan() {
        return loupan;
    }

    public void setLoupan(String loupan) {
        this.loupan = loupan;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getCstatus() {
        return cstatus;
    }

    public void setCstatus(String cstatus) {
        this.cstatus = cstatus;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getLctime0() {
        return lctime0;
    }

    /**
     * Example: if lctime0 is null or empty and ctime is "T1", the result is "T1". Once lctime0 is
     * "T2", the result is "T2" whatever ctime holds.
     */
    public String getTime() {
        if (TextUtils.isEmpty(lctime0)) {
            return ctime;
        }
        return lctime0;
    }

    /**
     * Returns caddr when loupan is null, empty or exactly "其他". Otherwise it returns loupan and
     * ignores caddr.
     */
    public String getAddress(){
        return TextUtils.isEmpty(loupan)||"其他".equals(loupan)?caddr:loupan;
    }

    public void setLctime0(String lctime0) {
        this.lctime0 = lctime0;
    }

    public boolean isSaveCon() {
        return isSaveCon;
    }

    public void setSaveCon(boolean saveCon) {
        isSaveCon = saveCon;
    }


    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Stays 0 until setLastAccessTime is called.
     */
    private long lastAccessTime;

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    private boolean isBackup;

    public boolean isBackup() {
        return isBackup;
    }

    public void setBackup(boolean isCustomerBackup) {
        this.isBackup = isCustomerBackup;
    }

    @Override
    public String toString() {
        // No fields are formatted here; the text is whatever b.a returns for this instance.
        return b.a(this);
    }
}
