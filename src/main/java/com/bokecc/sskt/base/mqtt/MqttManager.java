/*
 * Keeps one shared MQTT client that joins a room over SSL and exchanges messages on "yunclass/"
 * topics. creatConnect builds the options, drops any earlier connected client, then connects. On
 * success it uploads the access token, then subscribes to the room topic. publish sends on the
 * shared client afterwards, and release disconnects it and clears the singleton. Every MQTT
 * failure is printed and swallowed, so callers see only boolean results or nothing.
 */
package com.bokecc.sskt.base.mqtt;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {
    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance call after a
     * release builds a fresh manager.
     */
    private static MqttManager instance = null;
    private MqttClient client;
    private MqttConnectOptions connectOptions;
    private boolean retryEnabled;
    private MqttCallbackBus callbackBus;
    private boolean active;

    private MqttManager() {
        retryEnabled = true;
        callbackBus = new MqttCallbackBus();
        active = false;
    }

    public static MqttManager getInstance() {
        if (null == instance) {
            instance = new MqttManager();
        }
        return instance;
    }

    /**
     * Disconnects through the instance before clearing it. If disconnect throws, the exception is
     * printed and the singleton is kept.
     */
    public void release() {
        try {
            if (instance != null) {
                instance.disconnect();
                instance = null;
                active = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void creatConnect(String mqSendUrl, String roomId, final String mqToken, MqttCallbackExtended mCallback) {
        // Paho keeps its message persistence under the JVM temp directory.
        String tmpDir = System.getProperty("java.io.tmpdir");
        MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);
        try {
            // Only the group part of the client id, the text before "@@@", is passed to the
            // signature.
            MqttSignature.mqttSignature(MqttConfig.clientId.split("@@@")[0], "YOUR_SECRET_KEY");
            connectOptions = new MqttConnectOptions();
            connectOptions.setServerURIs(new String[]{
                    "ssl://" + mqSendUrl + ":8883",
            });
            connectOptions.setCleanSession(true);
            // Keep-alive is in seconds, and automatic reconnect lets Paho restore the connection
            // itself after a drop.
            connectOptions.setKeepAliveInterval(100);
            connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            connectOptions.setAutomaticReconnect(true);
            Log.i("ContentValues", "creatConnect: "+mqSendUrl);
            // A client still connected from an earlier join (changeDomainRelease keeps it) is
            // disconnected first, or it would go on delivering every message a second time.
            disconnect();
            client = new MqttClient("ssl://" + mqSendUrl + ":8883", MqttConfig.clientId, dataStore);
            client.setCallback(mCallback);
            if(connect()){
                // The token is published only after a successful connect. Otherwise the client is
                // not connected and publishing would fail.
                uploadToken(mqToken); //成功情况下 进行 token上传
            }
            // This runs even when connect failed, but subscribe then returns false because it
            // requires a connected client.
            subscribe(roomId);
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户端连接
     */
    private boolean connect() {
        // Returns true only when client.connect returned without throwing. A missing client or any
        // exception gives false.
        boolean connected = false;
        if (null != client) {
            try {
                client.connect(connectOptions);
                connected = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connected;
    }


    /**
     * 客户端发布请求（主动）
     *
     * @param message
     */

    public boolean publish(String itemId, String message) {
        boolean result = false;
        // The payload bytes use the platform default charset. QoS 2 asks for exactly-once
        // delivery.
        MqttMessage mqttMessage = new MqttMessage(message.getBytes());
        mqttMessage.setQos(2);
        try {
            if (client != null){
                // For example, itemId "42" is sent on topic "yunclass/42", the same form subscribe
                // uses for a room.
                client.publish("yunclass/"+itemId, mqttMessage);
                result = true;
            };
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return result;
    }


    private void uploadToken(String token) {
        try {
            if (client != null) {
                JSONObject param = new JSONObject();
                param.put("token", token);
                param.put("type", "RW");
                // The JSON body has the form {"token": ..., "type": "RW"} and is sent with QoS 1.
                MqttMessage message = new MqttMessage(param.toString().getBytes());
                message.setQos(1);
                MqttTopic pubTopic = client.getTopic("$SYS/uploadToken");
                MqttDeliveryToken pubToken = pubTopic.publish(message);
                // Blocks the calling thread until the broker has acknowledged the token message.
                pubToken.waitForCompletion();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 客户端订阅请求（主动）
     *
     * @param itemId
     */
    private boolean subscribe(String itemId) {
        boolean result = false;
        if (null != client && client.isConnected()) {
            try {
                //Subscribe 订阅（主动）
                client.subscribe("yunclass/"+itemId, 0);
                result = true;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 客户端关闭连接（主动）
     *
     * @throws MqttException
     */
    private void disconnect() throws MqttException {
        // Does nothing when there is no client or it is not connected. The client object itself is
        // left in place.
        if (null != client && client.isConnected()) {
            client.disconnect();
        }
    }

    public interface OnSendMessageListener {
        /**
         * 返回相应的主题以及消息
         *
         * @param topic
         * @param message
         */
        void sendMqTtMessage(String topic, MqttMessage message);
        /**
         * 成功
         */
        void onSuccess(String message);
    }
}
