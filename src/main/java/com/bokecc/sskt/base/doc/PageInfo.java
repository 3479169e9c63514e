/*
 * Holds one document page's id, file name, page number, image URL, display mode and size, parsed
 * from JSON whose key names vary: fileName or docName, docid or docId, page or pageNum. The JSON
 * constructor and setHistoryPageInfo both catch every exception. Fields read before a missing or
 * mistyped key keep their new values, and the rest keep their defaults.
 */
package com.bokecc.sskt.base.doc;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档页面信息
 */
public class PageInfo implements Serializable {

    // 页面的docid
    private String docId = "WhiteBorad";
    private String fileName = "WhiteBorad";
    // 页号
    private int pageIndex = -1;
    // 页面地址
    private String pageUrl = "#";
    private boolean useSDK;
    private int docMode;
    private int width;
    private int height;

    public PageInfo(JSONObject pageInfo) throws JSONException {
        Log.e("tag",pageInfo.toString());
        // Reading stops at the first key that fails. For example, with no "url" key, useSDK, mode,
        // width and height keep their defaults while the id, name and page are already set.
        try {
            if (pageInfo.has("fileName")){
                this.fileName = pageInfo.getString("fileName");
            }else{
                this.fileName = pageInfo.getString("docName");
            }

            if (pageInfo.has("docid")){
                this.docId = pageInfo.getString("docid");
            }else{
                this.docId = pageInfo.getString("docId");
            }

            if (pageInfo.has("page")){
                this.pageIndex = pageInfo.getInt("page");
            }else{
                this.pageIndex = pageInfo.getInt("pageNum");
            }


            this.pageUrl = pageInfo.getString("url");
            this.useSDK = pageInfo.getBoolean("useSDK");
            this.docMode = pageInfo.getInt("mode");

            this.width = pageInfo.getInt("width");
            this.height = pageInfo.getInt("height");
        }catch (Exception e){

        }
    }

    /**
     * The history form takes the document id only from encryptDocId and the page only from
     * pageNum. If encryptDocId is missing, parsing stops before any field changes.
     */
    public void setHistoryPageInfo(JSONObject pageInfo) throws JSONException {
        try {
            this.docId = pageInfo.getString("encryptDocId");
            if (pageInfo.has("fileName")){
                this.fileName = pageInfo.getString("fileName");
            }else{
                this.fileName = pageInfo.getString("docName");
            }
            this.pageIndex = pageInfo.getInt("pageNum");
            this.pageUrl = pageInfo.getString("url");
            this.useSDK = pageInfo.getBoolean("useSDK");
            this.docMode = pageInfo.getInt("mode");
            this.width = pageInfo.getInt("width");
            this.height = pageInfo.getInt("height");
        }catch (Exception e){
        }
    }

    public PageInfo() {
    }

    public boolean isUseSDK() {
        return useSDK;
    }

    public void setUseSDK(boolean useSDK) {
        this.useSDK = useSDK;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getDocId() {
        return docId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDocMode(int docMode){
        this.docMode = docMode;
    }

    public int getDocMode(){
        return docMode;
    }

    public int getWith(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    @Override
    public String toString() {
        // Prints only docId, pageIndex and pageUrl.
        return "PageInfo{" +
                "docId='" + docId + '\'' +
                ", pageIndex=" + pageIndex +
                ", pageUrl='" + pageUrl + '\'' +
                '}';
    }
}
