/*
 * Typed wrapper over the LeanCloud "Device" class, with constants naming its four stored fields.
 * Getters read these fields, and each setter puts a value locally and returns this, so calls chain
 * before saveInBackground. Each row holds a device name, its invite code, its remaining invite
 * count and whether it has redeemed a code.
 */
package com.branerex.panocamera.leancloud;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName("Device")
public class Device extends AVObject {
    public static final String DEVICE_NAME = "deviceName";
    public static final String INVITE_CODE = "inviteCode";
    public static final String COUNT = "count";
    public static final String INVITED = "invited";

    public Device() {
    }

    public String getInviteCode() {
        return getString(INVITE_CODE);
    }

    public int getCount() {
        return getInt(COUNT);
    }

    public boolean getInvited() {
        return getBoolean(INVITED);
    }

    public Device setCount(int count) {
        put(COUNT, count);
        return this;
    }

    public Device setDeviceName(String deviceName) {
        put(DEVICE_NAME, deviceName);
        return this;
    }

    public Device setInviteCode(String inviteCode) {
        put(INVITE_CODE, inviteCode);
        return this;
    }

    public Device setInvited(boolean invited) {
        put(INVITED, invited);
        return this;
    }
}
