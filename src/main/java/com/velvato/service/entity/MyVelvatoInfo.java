/*
 * A write-only record holder: each field is filled through its own setter, and the class has no
 * getters or other methods, so all fields start as null and nothing here reads them back.
 */
package com.velvato.service.entity;

/**
 * 我的社保信息（本地数据库 mysbinfo 表的一行）
 */
public class MyVelvatoInfo {
    private String id;
    private String name;
    private String unitname;
    private String personid;
    private String socialno;
    private String email;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
