/*
 * Reports a talker's audio status to the listener as an int.
 */
package com.bokecc.sskt.base.callback;

public interface OnTalkerAudioStatusListener {
    void OnTalkerAudioStatus(int status);
}
