package com.bokecc.sskt;

import com.bokecc.sskt.base.doc.PageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文档的接口
 */
public interface IDocView {

	/**
	 * 文档白板背景设置
	 * @param pageInfo 当前页的页码信息
	 */
	void setDocBackground(PageInfo pageInfo);
	/**
	 * 文档的demo
	 * @param jsonObject json对象
	 */
	void drawContent(JSONObject jsonObject);
	/**
	 * 文档的demo
	 * @param jsonArray json数组
	 */
	void drawContent(JSONArray jsonArray);
	/**
	 * 清除文档的白板笔迹
	 */
	void clear();
	/**
	 * WEB文档的事件，例如：切换文档页码，放大，缩小
	 * @param jsonObject json对象
	 */
	void setWebViewData(JSONObject jsonObject);
	/**
	 * 当前的文档演示有几部分组成，历史记录
	 * @param jsonObject json对象
	 */
	void setHistoryData(JSONObject jsonObject);
}
