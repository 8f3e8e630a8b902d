/*
 * Has only getters, so nothing here sets its fields: they keep Java defaults (null, and 0 for
 * bought) unless filled from outside, for example by deserialization. The tags and images arrays
 * are returned as held, without a copy.
 */
package com.renlalio.cloudlibrary.entity;

import java.io.Serializable;

/**
 * 云方案
 */
public class CloudPlanBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String[] tags;
	private String good;
	private int bought;
	private String price;
	private String cover;
	private String[] images;
	private String sales;
	private String intro;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String[] getTags() {
		return tags;
	}

	public String getGood() {
		return good;
	}

	public int getBought() {
		return bought;
	}

	public String getPrice() {
		return price;
	}

	public String getCover() {
		return cover;
	}

	public String[] getImages() {
		return images;
	}

	public String getSales() {
		return sales;
	}

	public String getIntro() {
		return intro;
	}
}
