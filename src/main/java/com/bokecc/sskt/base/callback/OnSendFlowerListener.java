/*
 * Delivers a SendReward for a flower event to the listener.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.SendReward;

public interface OnSendFlowerListener {
    void onSendFlower(SendReward sendReward);
}
