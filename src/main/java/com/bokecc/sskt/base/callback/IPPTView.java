/*
 * Contract for a slide view that takes backgrounds and history as JSON, with one setter taking a
 * repaint flag and two taking no arguments.
 */
package com.bokecc.sskt.base.callback;

import org.json.JSONObject;

public interface IPPTView {
	void setPPTBackground(JSONObject object, boolean needRepaint);
	void setPPTHistory(JSONObject historyObject);
	void setPPTDocBackground(JSONObject object);

	void setNOPPTDocBackground();
	void setDocBackground();

	void setDocHistory(JSONObject object);
}
