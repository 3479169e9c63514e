/*
 * Carries three strings (a token, a chat host and template info), each set and read through its
 * own accessor with no parsing or checks.
 */
package com.bokecc.sskt.base.bean;

public class CCCallbackToken {
    private String token;
    private String chatHost;
    private String templateInfo;

    public String getChatHost() {
        return chatHost;
    }

    public void setChatHost(String chatHost) {
        this.chatHost = chatHost;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTemplateInfo() {
        return templateInfo;
    }

    /**
     * Template info stays a raw string; nothing in this class interprets it.
     */
    public void setTemplateInfo(String templateInfo) {
        this.templateInfo = templateInfo;
    }
}
