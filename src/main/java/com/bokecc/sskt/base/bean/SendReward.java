/*
 * A reward record made of four plain string fields: rewardId, userId, userName and pusherId. Each
 * is null until its setter is called, and none is validated.
 */
package com.bokecc.sskt.base.bean;

public class SendReward {

    private String rewardId;

    public void setRewardId(String id){
        this.rewardId = id;
    }

    public String getRewardId(){
        return this.rewardId;
    }

    private String userId;

    public void setUserId(String userid){
        this.userId = userid;
    }

    public String getUserId(){
        return this.userId;
    }

    private String userName;

    public void setUserName(String name){
        this.userName = name;
    }

    public String getUserName(){
        return this.userName;
    }

    private String pusherId;

    public void setPusherId(String pusherId){
        this.pusherId = pusherId;
    }

    public String getPusherId(){
        return this.pusherId;
    }


}
