/*
 * Groups a raw baseJson string, an area code, a node, the user's own region information, and a
 * list of CCCityInteractBean entries. The class is Serializable, and ArrayList and the entry type
 * are too, so the whole set can be serialized together.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CCCityListSet implements Serializable{
    private String baseJson;
    private String areacode;//地区编码
    private String loc;//可用节点
    private String result;//我的地区信息
    /**
     * Declared as ArrayList rather than List, so setLiveListSet accepts only ArrayList instances;
     * the reference is stored without copying and is null until set.
     */
    private ArrayList<CCCityInteractBean> liveListSet;

    public String getBaseJson() {
        return baseJson;
    }

    public void setBaseJson(String baseJson) {
        this.baseJson = baseJson;
    }

    /**
     * 设置地区编码
     * @param areacode
     */
    public void setareacode(String areacode){this.areacode = areacode;}
    /**
     * 获取地区编码
     * @return
     */
    public String getareacode(){return areacode;}

    /**
     * 设置可用节点
     * @param loc
     */
    public void setloc(String loc){this.loc = loc;}
    /**
     * 获取可用节点
     * @return
     */
    public String getloc(){return loc;}

    /**
     * 设置我的地区
     * @param result
     */
    public void setresult(String result){this.result = result;}
    /**
     * 获取我的地区
     * @return
     */
    public String getresult(){return result;}

    public ArrayList<CCCityInteractBean> getLiveListSet() {
        return liveListSet;
    }

    public void setLiveListSet(ArrayList<CCCityInteractBean> mLiveListSet) {
        this.liveListSet = mLiveListSet;
    }
}
