/*
 * A rollcall outcome made of an allow flag and a list of ids. The no-arg constructor leaves allow
 * false and the list null. The list is stored by reference, so later changes to it show through
 * the getter.
 */
package com.bokecc.sskt.base.bean;

import java.util.ArrayList;

public class NamedResult {

    private boolean allow;                   // 是否允许点名
    private ArrayList<String> namedids;             // 点选成功人员列表

    public NamedResult(){}

    public NamedResult(boolean isAllow,ArrayList<String> namedids){

        this.allow = isAllow;
        this.namedids = namedids;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public ArrayList<String> getNamedids() {
        return namedids;
    }

    public void setNamedids(ArrayList<String> namedids) {
        this.namedids = namedids;
    }
}
