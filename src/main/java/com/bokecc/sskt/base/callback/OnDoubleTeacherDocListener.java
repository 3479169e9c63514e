/*
 * Notifies a listener with a room id for the double-teacher document.
 */
package com.bokecc.sskt.base.callback;

public interface OnDoubleTeacherDocListener {
    void doubleTeacherToDoc(String roomId);
}
