/*
 * Contract for a document view: load a page background, draw JSON drawing messages singly or in
 * batches, clear, and take page and history data.
 */
package com.bokecc.sskt.base;

import com.bokecc.sskt.base.doc.PageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IDocView {

    void setDocBackground(PageInfo pageInfo);//加载原始文档的背景

    void drawContent(JSONObject msg);//绘制文档;

    void drawContent(JSONArray msg);

    void clear();

    void setWebViewData(JSONObject jsonObject);

    void setHistoryData(JSONObject jsonObject);
}
