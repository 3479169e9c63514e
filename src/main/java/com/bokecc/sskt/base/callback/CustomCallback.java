/*
 * Notifies a listener that a user's custom status changed, passing the bean.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.CCCustomBean;

public interface CustomCallback {
    void customStatusUpdated(CCCustomBean customBean);
}
