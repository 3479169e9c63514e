/*
 * Contract for a document view: a PageInfo background, JSON drawing from an object or an array,
 * clearing, and web-view or history JSON.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.doc.PageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IDocView {
	void setDocBackground(PageInfo docInfo);
	void drawContent(JSONObject jsonObject);
	void drawContent(JSONArray jsonArray);
	void clear();
	void setWebViewData(JSONObject jsonObject);
	void setHistoryData(JSONObject jsonObject);
}
