/*
 * Delivers a SendReward for a cup event to the listener.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.SendReward;

public interface OnSendCupListener {
    void onSendCup(SendReward sendReward);
}
