/*
 * Receives Firebase Cloud Messaging data messages and rebroadcasts the "message" payload inside
 * the app. It sends an Intent with the driver_message_arrived action for any registered receiver
 * to handle.
 */
package com.renremex.passenger;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.utils.CommonUtilities;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        remoteMessage.getFrom();
        Map data = remoteMessage.getData();
        // A message with no message entry is dropped, and nothing is broadcast.
        if (data.get("message") == null) {
            return;
        }
        Intent intent_broad = new Intent(CommonUtilities.driver_message_arrived_intent_action);
        intent_broad.putExtra(CommonUtilities.driver_message_arrived_intent_key, data.get("message").toString());
        sendBroadcast(intent_broad);
    }
}
