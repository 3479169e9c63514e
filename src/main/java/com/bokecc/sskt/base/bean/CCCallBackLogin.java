/*
 * Holds a name and a description string; the fields are package-private, so classes in this
 * package can read and write them without the accessors.
 */
package com.bokecc.sskt.base.bean;

public class CCCallBackLogin {

    String name;
    String desc;
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
