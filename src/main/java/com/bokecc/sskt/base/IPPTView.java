/*
 * Contract for a slide view that loads slide or blank-document backgrounds and replays slide and
 * document history from JSON.
 */
package com.bokecc.sskt.base;

import org.json.JSONObject;

public interface IPPTView {
    void setPPTBackground(JSONObject doc, boolean hasWrite);//加载图片或插白文档

    void setPPTHistory(JSONObject doc);

    void setPPTDocBackground(JSONObject msg);

    void setNOPPTDocBackground();

    void setDocBackground();

    void setDocHistory(JSONObject doc);
}
