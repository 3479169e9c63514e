/*
 * A serializable participant record holding identity, role, platform, stream id, lianmai statuses,
 * lock and upmai/downmai flags, a UserSetting, and reward counters. equals and hashCode use only
 * userId, so two CCUser objects with the same id are equal whatever their other fields hold. The
 * cup and flower index setters add to running totals instead of storing their argument.
 */
package com.bokecc.sskt.base.bean;

import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * 用户基类
 */

public class CCUser implements Serializable {

    private String userId;
    private String userName;
    private String userIp;
    private int userRole;
    @Nullable
    private String userAvatar;
    @Nullable
    private String streamId;

    private int platForm;
    /**
     * Kept separately from lianmaiStatus, each with its own setter; nothing in this class copies
     * one into the other.
     */
    private int lianmaiStatusPre = 0;
    private int lianmaiStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public int getPlatForm() {
        return platForm;
    }

    public void setPlatForm(int platForm) {
        this.platForm = platForm;
    }

    public int getUserRole() {
        return userRole;
    }

    @Nullable
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(@Nullable String streamId) {
        this.streamId = streamId;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    @Nullable
    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(@Nullable String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getLianmaiStatusPre() {
        return lianmaiStatusPre;
    }

    public void setLianmaiStatusPre(int lianmaiStatusPre) {
        this.lianmaiStatusPre = lianmaiStatusPre;
    }

    public int getLianmaiStatus() {
        return lianmaiStatus;
    }

    public void setLianmaiStatus(int lianmaiStatus) {
        this.lianmaiStatus = lianmaiStatus;
    }

    private String requestTime;
    private String publishTime;
    private String socketId;

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    private boolean lock = false;

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getSocketId() {
        return socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }


    private boolean upmai = false;
    private boolean downmai = false;
    private UserSetting userSetting;

    public boolean isUpmai() {
        return upmai;
    }

    public void setUpmai(boolean upmai) {
        this.upmai = upmai;
    }

    public boolean isDownmai() {
        return downmai;
    }

    public void setDownmai(boolean downmai) {
        this.downmai = downmai;
    }

    public UserSetting getUserSetting() {
        return userSetting;
    }

    public void setUserSetting(UserSetting userSetting) {
        this.userSetting = userSetting;
    }


    /**
     * Compares userId only, after checking that both objects have the exact same class, so
     * subclasses never equal a CCUser. userId must be non-null on this object, or the call throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CCUser user = (CCUser) o;

        return userId.equals(user.userId);

    }

    /**
     * Agrees with equals by hashing only userId, so it also requires userId to be set.
     */
    @Override
    public int hashCode() {
        return userId.hashCode();
    }


    /**
     * All reward counters start at zero, and the only way they change is through the setters
     * below.
     */
    private boolean sendFlower = false;
    private boolean sendCup = false;
    private int custom = 0;
    private int cupIndex = 0;
    private int cupCount = 0;
    private int flowerCount = 0;
    private int flowerIndex = 0;

    public void setSendCup(boolean isCup) {
        this.sendCup = isCup;
    }

    public boolean getSendCup() {
        return sendCup;
    }

    public void setSendFlower(boolean isFlower) {
        this.sendFlower = isFlower;
    }

    public boolean getSendFlower() {
        return sendFlower;
    }

    /**
     * A positive argument is added to cupCount, and zero or a negative one adds 1. cupIndex then
     * mirrors the new total. For example, starting from 0, setCupIndex(3) gives 3, then
     * setCupIndex(0) gives 4.
     */
    public void setCupIndex(int index) {
        if (index > 0) {
            cupCount += index;
        } else {
            cupCount += 1;
        }
        cupIndex = cupCount;
    }

    public int getCupIndex() {
        return cupIndex;
    }

    /**
     * Works like setCupIndex. For example, starting from 0, setFlowerIndex(-5) gives 1, then
     * setFlowerIndex(2) gives 3.
     */
    public void setFlowerIndex(int index) {
        if (index > 0) {
            flowerCount += index;
        } else {
            flowerCount += 1;
        }
        flowerIndex = flowerCount;
    }

    public int getFlowerIndex() {
        return flowerIndex;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }
}
