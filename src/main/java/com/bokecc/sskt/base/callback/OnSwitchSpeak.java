/*
 * Two argument-free callbacks signalling the speak switch turning on or off.
 */
package com.bokecc.sskt.base.callback;

public interface OnSwitchSpeak {
    void OnSwitchSpeakOn();
    void OnSwitchSpeakOff();
}
