/*
 * Receives the MQTT client's callbacks for the notification service. Each message's payload text
 * goes to a new NewsSyncTask. A lost connection is only logged, and delivery confirmations are
 * ignored.
 */
package com.garmeria.entekhab.notification;

import android.content.ContextWrapper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMessageHandler implements MqttCallback {

    private ContextWrapper context;

    public MqttMessageHandler(NotificationService context) {
        this.context = context;

    }

    @Override
    public void connectionLost(Throwable cause) {
        cause.printStackTrace();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // sync() runs to completion here, including its blocking news fetches, before this
        // callback returns.
        new NewsSyncTask(context, message.toString()).sync();

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
