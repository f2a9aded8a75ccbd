/*
 * Holds one sign record as mapped by SignInfoDao. The boxed fields allow null, which the DAO
 * stores as SQL NULL and reads back as null.
 */
package com.rallato.srig.db.sign;

/**
 * 签到记录（greenDAO 实体，表 SIGN_INFO）
 */
public class SignInfo {

    /**
     * Null for a record not yet inserted. The DAO writes the new row id here after an insert.
     */
    private Long id;
    /** 签到类型（签到/签退） */
    private Integer signType;
    /** 签到时间（毫秒） */
    private Long signTime;
    private String address;
    private String desc;

    public SignInfo() {
    }

    /**
     * The argument order matches the column order that SignInfoDao.readEntity reads from a cursor.
     */
    public SignInfo(Long id, Integer signType, Long signTime, String address, String desc) {
        this.id = id;
        this.signType = signType;
        this.signTime = signTime;
        this.address = address;
        this.desc = desc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSignType() {
        return signType;
    }

    public void setSignType(Integer signType) {
        this.signType = signType;
    }

    public Long getSignTime() {
        return signTime;
    }

    public void setSignTime(Long signTime) {
        this.signTime = signTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
