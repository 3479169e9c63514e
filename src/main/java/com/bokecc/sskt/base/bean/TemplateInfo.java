/*
 * A room template descriptor built from a JSON object. The constructor needs six string keys and
 * reads each with getString, which throws JSONException when a key is missing, so a partly filled
 * TemplateInfo cannot be constructed that way. The JSON key "desc" fills description. The setters
 * allow changes after construction.
 */
package com.bokecc.sskt.base.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateInfo {

    private String type;
    private String name;
    private String description;
    private String pdfView;
    private String chatView;
    private String qaView;

    /**
     * Keys are read in order, and the first missing one aborts construction. For example, an
     * object lacking "pdfView" throws after type, name and desc are read, and no instance is
     * returned.
     */
    public TemplateInfo(JSONObject templateJsonObject) throws JSONException {
        this.type = templateJsonObject.getString("type");
        this.name = templateJsonObject.getString("name");
        this.description = templateJsonObject.getString("desc");
        this.pdfView = templateJsonObject.getString("pdfView");
        this.chatView = templateJsonObject.getString("chatView");
        this.qaView = templateJsonObject.getString("qaView");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPdfView() {
        return pdfView;
    }

    public void setPdfView(String pdfView) {
        this.pdfView = pdfView;
    }

    public String getChatView() {
        return chatView;
    }

    public void setChatView(String chatView) {
        this.chatView = chatView;
    }

    public String getQaView() {
        return qaView;
    }

    public void setQaView(String qaView) {
        this.qaView = qaView;
    }
}
