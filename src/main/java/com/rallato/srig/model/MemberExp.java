/*
 * Plain mutable record of a user's code, name, icon, department, pass, role and checked flag.
 */
package com.rallato.srig.model;

/**
 * 云账号用户
 */
public class MemberExp {
    public String code;
    public String name;
    public String icon;

    public String departName;
    public String pass;
    public String roleType;
    public boolean checked;

}
