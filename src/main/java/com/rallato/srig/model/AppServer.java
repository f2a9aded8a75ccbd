/*
 * Public-field record for a server-side app, carrying identity, icon, sales, classification,
 * status and link data; it holds no logic, so callers read and write its fields directly.
 */
package com.rallato.srig.model;

/**
 * 服务端的App(服务资源)
 */
public class AppServer {
    public String id;
    public String name;
    public int classify;
    public String description;
    public String iconUrl;
    public String icon;
    public int sales;
    public String content;
    public String photos;
    public String publishiTime;
    public String classifyName;
    public int skuId;
    public String status;
    public String statusStr;
    public String appcode;
    public String SellerId;
    public String href;
}
