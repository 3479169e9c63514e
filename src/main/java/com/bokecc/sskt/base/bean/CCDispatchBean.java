/*
 * Holds dispatch values: a domain string, an area code string, and an int abroad field, each with
 * a plain setter and getter.
 */
package com.bokecc.sskt.base.bean;

public class CCDispatchBean {
    private String domain;//所用域名
    private String areaCode;//区域地址
    /**
     * Plain int that is 0 until set; setAbroad stores any int, and the class gives no meaning to
     * particular values.
     */
    private int abroad;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAbroad(int abroad) {
        this.abroad = abroad;
    }

    public int getAbroad() {
        return abroad;
    }


}
