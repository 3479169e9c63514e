package com.bokecc.sskt;

import org.json.JSONObject;

/**
 * ppt的接口
 */
public interface IPPTView {

	/**
	 * 往ppt的工具方法分发，处理某些动作的时候，会用来回调这个接口
	 * @param jsonObject json对象
	 */
	void setPPTBackground(JSONObject jsonObject);
	/**
	 * 往ppt的工具方法分发，处理历史动作的时候，会用来回调这个接口
	 * @param jsonObject json对象
	 */
	void setPPTHistory(JSONObject jsonObject);
	/**
	 * 往ppt的工具方法分发，处理某些动作的时候，会用来回调这个接口
	 * @param jsonObject json对象
	 */
	void setPPTDocBackground(JSONObject jsonObject);
	/**
	 * 当前有ppt演示，但是并没有设置白板
	 */
	void setNOPPTDocBackground();
	/**
	 * 当前有文档演示，但是并没有设置白板
	 */
	void setDocBackground();
	/**
	 * 往文档的工具方法分发，处理历史动作的时候，会用来回调这个接口
	 * @param jsonObject json对象
	 */
	void setDocHistory(JSONObject jsonObject);
}
