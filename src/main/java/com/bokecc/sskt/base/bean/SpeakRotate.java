/*
 * A serializable speaking-rotation setting holding amount, period and status as ints. No units or
 * status codes are defined here, and the values are stored exactly as given.
 */
package com.bokecc.sskt.base.bean;

import java.io.Serializable;

public class SpeakRotate implements Serializable {

    private int amount;
    private int period;                     // 轮动周期
    private int status;                     // 轮动状态

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
