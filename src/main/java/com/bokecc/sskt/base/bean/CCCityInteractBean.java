/*
 * Describes one node entry with three strings: area code, available node and ping value. It
 * implements Serializable, so entries can go through Java serialization inside the list that
 * CCCityListSet holds.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;

public class CCCityInteractBean implements Serializable {
    private String areacode;//地区编码
    private String loc;//可用节点
    /**
     * The ping value is stored as a string, not a number.
     */
    private String pingTime;//ping值


    /**
     * 设置地区编码
     * @param areacode
     */
    public void setdataareacode(String areacode){
        this.areacode = areacode;
    }
    /**
     * 获取地区编码
     * @return
     */
    public String getdataareacode(){
        return areacode;
    }
    /**
     * 设置可用节点
     * @param loc
     */
    public void setdataloc(String loc){
        this.loc = loc;
    }
    /**
     * 获取可用节点
     * @return
     */
    public String getdataloc(){
        return loc;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }
}
