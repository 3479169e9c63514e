/*
 * A serializable chat message holding a type, content and send time. TYPE_TXT and TYPE_IMG are the
 * type values. The ChatType annotation has SOURCE retention, so it exists only at compile time and
 * does not restrict what setType accepts.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChatMsg implements Serializable{



    private int type ;           //消息类型 0-文本，1-图片
    private String msg ;         //消息内容
    private String time ;             //消息发送时间

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public static final int TYPE_TXT = 0 ;
    public static final int TYPE_IMG = 1 ;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChatType {}

}
