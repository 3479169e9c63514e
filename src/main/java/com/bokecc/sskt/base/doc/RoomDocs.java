/*
 * Plain holder for a room's documents: an image host string plus two lists of DocInfo, split by
 * whether conversion has finished. The getters and setters store and return them without checks.
 */
package com.bokecc.sskt.base.doc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 房间文档基本信息类
 *
 */
public class RoomDocs implements Serializable {
    private String imgHost; //图片服务器地址
    private ArrayList<DocInfo> doneDocs; //已转换完成文档集合
    private ArrayList<DocInfo> undoneDocs; //未转换完成文档集合

    public String getImgHost() {
        return imgHost;
    }

    public void setImgHost(String imgHost) {
        this.imgHost = imgHost;
    }

    public ArrayList<DocInfo> getDoneDocs() {
        return doneDocs;
    }

    public void setDoneDocs(ArrayList<DocInfo> doneDocs) {
        this.doneDocs = doneDocs;
    }

    public ArrayList<DocInfo> getUndoneDocs() {
        return undoneDocs;
    }

    public void setUndoneDocs(ArrayList<DocInfo> undoneDocs) {
        this.undoneDocs = undoneDocs;
    }
}
