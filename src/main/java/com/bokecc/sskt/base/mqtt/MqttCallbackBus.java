package com.bokecc.sskt.base.mqtt;

/**
 * Kept by MqttManager; the client's callbacks go to the MqttCallbackExtended given to creatConnect.
 */
final class MqttCallbackBus {
}
