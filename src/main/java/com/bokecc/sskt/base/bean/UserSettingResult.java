/*
 * Reports a permission change as the changed string, the id of the affected user, and the
 * resulting UserSetting. changed is stored as free text and is not parsed here.
 */
package com.bokecc.sskt.base.bean;

public class UserSettingResult {

    private String changed;                 // 权限设置变化
    private String userId;                  // 被更改权限的人员id
    private UserSetting userSetting;        // 权限设置

    public String getChanged() {
        return changed;
    }

    public void setChanged(String changed) {
        this.changed = changed;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserSetting getUserSetting() {
        return userSetting;
    }

    public void setUserSetting(UserSetting userSetting) {
        this.userSetting = userSetting;
    }
}
