/*
 * Holds a name and a list of orders. The list starts empty, not null, and the getter returns the
 * live list, so adding to what it returns changes the category.
 */
package com.renlalio.cloudlibrary.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of orders under one name (the orders' status).
 */
public class Category {

    private String name;
    private List<Order> order = new ArrayList<Order>();

    public Category() {
    }

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Order> getOrder() {
        return order;
    }

    public void setOrder(List<Order> order) {
        this.order = order;
    }
}
