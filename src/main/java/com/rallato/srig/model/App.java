/*
 * Plain data holder for one app entry; every field is public and mutable.
 */
package com.rallato.srig.model;

public class App {
    public String id;
    public String name;
    public String icon;
    public boolean isnew;
    public boolean ishot;
    public String desc;
    public boolean checked;
}
