/*
 * Holds one work group's id, name and icon resource id as plain fields. The setters do no checks,
 * and icon stays 0 until it is set.
 */
package com.rallato.srig.rongim.im;

/**
 * 工作组（融云群组）信息：id、名称、头像资源（0 表示无）
 */
public class GroupModel {

    private String id;
    private String name;
    private int icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
