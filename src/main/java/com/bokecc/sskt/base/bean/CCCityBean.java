/*
 * Wraps a single baseJson string, kept unparsed and returned exactly as stored.
 */
package com.bokecc.sskt.base.bean;

public class CCCityBean {
    private String baseJson;

    public String getBaseJson() {
        return baseJson;
    }

    public void setBaseJson(String baseJson) {
        this.baseJson = baseJson;
    }
}
