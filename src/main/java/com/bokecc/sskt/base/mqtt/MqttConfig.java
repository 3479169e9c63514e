/*
 * Holds the MQTT client id: a fixed group prefix, "@@@", then the device serial.
 */
package com.bokecc.sskt.base.mqtt;

import android.os.Build;

/**
 * MQTT配置类
 */
final class MqttConfig {
    static final String clientId = "GID_yunclass@@@" + Build.SERIAL;
}
