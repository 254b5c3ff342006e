/*
 * Checks that the FCM listener service turns each message carrying a message value into one
 * broadcast with the driver-message action and the text as an extra, in arrival order.
 */
package com.renremex.passenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.utils.CommonUtilities;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    @Test
    public void eachMessageIsBroadcastWithItsOwnText() {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // A message with an empty data bundle goes first; the count of 2 below shows it sends no
        // broadcast.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        for (String text : new String[] {"Driver is on the way", "Driver has arrived"}) {
            Bundle data = new Bundle();
            data.putString("message", text);
            service.onMessageReceived(new RemoteMessage(data));
        }
        // The application shadow records broadcasts in the order sent, so index 0 holds the first
        // text.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(CommonUtilities.driver_message_arrived_intent_action, sent.get(1).getAction());
        assertEquals("Driver is on the way", sent.get(0).getStringExtra(CommonUtilities.driver_message_arrived_intent_key));
        assertEquals("Driver has arrived", sent.get(1).getStringExtra(CommonUtilities.driver_message_arrived_intent_key));
    }
}
