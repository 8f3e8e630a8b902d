/*
 * Holds one tip entry: an id, a catalog, a url and a status. The only constructor sets all four
 * fields at once. id and status are boxed Integer values, so they can be null.
 */
package com.renlalio.cloudlibrary.entity;

public class MeasureTipContent {
    private Integer id;
    private String catalog;
    private String url;
    private Integer status;

    /**
     * There is no no-argument constructor, so every instance starts with all four values supplied
     * by the caller.
     */
    public MeasureTipContent(Integer id, String catalog, String url, Integer status) {
        this.id = id;
        this.catalog = catalog;
        this.url = url;
        this.status = status;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getUrl() {
        return url;
    }
}
