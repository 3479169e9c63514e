/*
 * Pairs a conference Subscription with the CCStream it was made for, so the two can be stored and
 * looked up together; the class only holds both references.
 */
package com.bokecc.sskt.base.bean;

import com.intel.webrtc.conference.Subscription;

public class CCSubScriptionBean {

    private Subscription subscription;
    private CCStream stream;

    public Subscription getSubscription() {
        return subscription;
    }


    public void setSubscription(Subscription mSubscription) {
        subscription = mSubscription;
    }


    public CCStream getStream() {
        return stream;
    }

    public void setStream(CCStream stream) {
        this.stream = stream;
    }


}
