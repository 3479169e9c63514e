/*
 * Mutable holder for one pushed item: its id, the pusher's id and name, a title, and the text
 * content, all strings. Each field starts null and changes only through its setter, which stores
 * the value with no checks.
 */
package com.bokecc.sskt.base.bean;

public class BrainStom {
    //BrainStomID
    private String brainStomID;
    //推送ID
    private String pusherID;
    //推送姓名
    private String pusherName;
    //标题
    private String tileName;
    //推送内容
    private String content;
    public void setBrainStomID(String id){
        this.brainStomID = id;
    }
    public String getBrainStomID(){
        return brainStomID;
    }

    public void setPusherID(String id ){
        this.pusherID = id;
    }

    public String getPusherID() {
        return pusherID;
    }
    public void setPusherName(String name){
        this.pusherName = name;
    }
    public String getPusherName(){
        return pusherName;
    }
    /**
     * Sets the title field; getTileName returns it unchanged.
     */
    public void setTileName(String name){
        this.tileName = name;
    }
    public String getTileName(){
        return tileName;
    }
    public void setContent(String content){
        this.content = content;
    }
    public String getContent(){
        return content;
    }
}
