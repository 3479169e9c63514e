/*
 * Holds the parameters of an image upload, all as strings kept exactly as received: access id,
 * callback, target folder, expiry, host, policy, signature and nMediaCDNUrl. expire is not parsed
 * into a time here. The class has no logic beyond getters and setters, and every field stays null
 * until set.
 */
package com.bokecc.sskt.base.bean;

public class PicToken {

    private String accessid ;
    private String callback;                                //callback
    private String dir;                                     //图片保存的文件夹名称
    private String expire;
    private String host;
    private String policy;
    private String signature;
    /**
     * Its accessors are named getnMediaCDNUrl and setnMediaCDNUrl, and any lookup by property name
     * has to use that spelling.
     */
    private String nMediaCDNUrl;

    public String getAccessid() {
        return accessid;
    }

    public void setAccessid(String accessid) {
        this.accessid = accessid;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getnMediaCDNUrl() {
        return nMediaCDNUrl;
    }

    public void setnMediaCDNUrl(String nMediaCDNUrl) {
        this.nMediaCDNUrl = nMediaCDNUrl;
    }
}
