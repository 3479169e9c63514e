/*
 * Two boolean notifications about the double-teacher state: drawing and teacher setup.
 */
package com.bokecc.sskt.base.callback;

public interface OnDoubleTeacherIsDrawListener {
    void DoubleTeacherIsDraw(boolean isDraw);

    void DoubleTeacherIsSetUpTeacher(boolean isSetUpTeacher);
}
