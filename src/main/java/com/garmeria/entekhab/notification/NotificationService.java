/*
 * Android service that keeps an MQTT subscription for news pushes. On each start it picks a client
 * id: the stored profile unique id when present, otherwise a random one. It then connects with a
 * persistent session to the broker named in the mqtt.broker system property, or the built-in
 * default. Finally it subscribes to the news topic and routes incoming messages to
 * MqttMessageHandler. onDestroy disconnects and closes the client.
 */
package com.garmeria.entekhab.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garmeria.entekhab.model.ProfileModel;
import com.garmeria.entekhab.util.AppPreferences;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class NotificationService extends Service {

    // random fallback client id, replaced by the stored unique id when present
    private String clientId = "android-client" + Math.pow(Math.random(), 2.0) * 1100.0;

    private MqttClient mqttClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("mqtt", "start service");
        if (AppPreferences.hasProfileKey(this, ProfileModel.UNIQUE))
            clientId = AppPreferences.getProfileValue(this, ProfileModel.UNIQUE);

        try {
            MqttConnectOptions connectOptions = new MqttConnectOptions();
            // A non-clean session lets the broker keep the subscription and queued messages for
            // this client id while offline, which only helps when the id is the stored stable one.
            connectOptions.setCleanSession(false);
            // Keep-alive is in seconds, so the broker and client detect a dead link after roughly
            // 10 seconds of silence.
            connectOptions.setKeepAliveInterval(10);
            String appBroker = System.getProperty("mqtt.broker", "tcp://203.0.113.10:1883");
            mqttClient = new MqttClient(appBroker, clientId, new MemoryPersistence());
            mqttClient.setCallback(new MqttMessageHandler(this));
            mqttClient.connect(connectOptions);
            String topic = "entekhab/news/all";
            mqttClient.subscribe(topic);
        } catch (MqttException e) {
            Log.i("mqtt", "start error");
            e.printStackTrace();
        }
        // START_STICKY asks Android to restart the service after it is killed, which reconnects
        // and resubscribes.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (mqttClient != null) {
                Log.i("mqtt", "destroy");
                // A zero quiesce timeout disconnects at once without waiting for in-flight work.
                mqttClient.disconnect(0);
                mqttClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
