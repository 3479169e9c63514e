/*
 * Network status record whose action defaults to "netStatus". Delay, packet loss and type are
 * plain ints set directly, while setNetState derives a text grade from a ping delay without
 * storing that delay.
 */
package com.bokecc.sskt.base.bean;

/**
 * 信息状态反馈Bean
 */
public class CCPublicNetInfo {
    public CCPublicNetInfo(){

    }
    private String action = "netStatus";
    private int type;
//网络等级 好中差
    private String netState = "一般";
//网络延迟
    private int delay = 0;
 //丢包率
 private int packetLost = 0;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNetState() {
        return netState;
    }

    public void setNetState(int pingDelay) {

        // Counts how many limits the delay is below: 1000, 800, 500, 200, plus one more point for
        // a negative value. For example, 350 is below 1000, 800 and 500, giving 3 and "好"; 100
        // gives 4; 1200 gives 0 and "极差"; only a negative delay reaches 5.
        int point = 0;
        point += pingDelay < 0 ? 1 :0;
        point += (pingDelay < 200 ? 1 :0);
        point += (pingDelay < 500 ? 1 :0);
        point += (pingDelay < 800 ? 1 :0);
        point += (pingDelay < 1000 ? 1 :0);


        // The point count always falls between 0 and 5, so every call hits one of these cases and
        // assigns netState.
        switch (point){
            case 0:
                netState = "极差";
                break;
            case 1:
                netState = "差";
                break;
            case 2:
                netState = "一般";
                break;
            case 3:
                netState = "好";
                break;
            case 4:
                netState = "较好";
                break;
            case 5:
                netState = "非常好";
                break;
        }
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getPacketLost() {
        return packetLost;
    }

    public void setPacketLost(int packetLost) {
        this.packetLost = packetLost;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
