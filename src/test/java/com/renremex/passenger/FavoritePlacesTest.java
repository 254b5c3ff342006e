/*
 * Drives the favourite places screen of a newly signed-up user with Robolectric, against the
 * Backend test server. Before each test, the Backend is started, a new phone number is signed up
 * and stored with SetUserData, and favoritePlacesActivity is opened. Adding a place opens a name
 * dialog and then a location picker started for a result. pick runs that picker as its own
 * activity, gives its geocoder one match and hands the result back to the places screen. Server
 * replies reach the list later, so every check waits through Backend.await.
 */
package com.renremex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.general.files.GeneralFunctions;
import com.general.files.SetUserData;
import com.utils.CommonUtilities;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritePlacesTest {

    /**
     * Member id of the signed-up user, used to post places to the server as that user without
     * going through the screen.
     */
    String userId;
    favoritePlacesActivity places;
    ListView list;

    @Before
    public void signedIn() throws Exception {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        GeneralFunctions generalFunc = new GeneralFunctions(app);
        new SetUserData(Backend.post("type=signup&vPhone=" + Backend.newNumber() + "&vPassword=123456"), generalFunc, app);
        userId = generalFunc.getMemberId();
        places = Robolectric.buildActivity(favoritePlacesActivity.class).setup().get();
        list = places.findViewById(R.id.favoriteplacelist);
    }

    /**
     * Builds a new row view from the adapter on each call, with no recycled view, so reads reflect
     * the adapter's current data.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String address(int position) {
        return ((TextView) row(position).findViewById(R.id.placeaddresstext)).getText().toString();
    }

    /**
     * Polls until the adapter holds exactly count rows, letting a test wait for a save, delete or
     * reload reply to reach the list.
     */
    private void awaitRows(int count) throws Exception {
        Backend.await(() -> list.getAdapter().getCount() == count);
    }

    /**
     * The one-element array lets the lambda keep the intent it found, since
     * getNextStartedActivityForResult takes each started intent off the queue.
     */
    private ShadowActivity.IntentForResult awaitPicker() throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Backend.await(() -> (started[0] = shadowOf(places).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** The picker that add or edit opened, answering with the geocoder's match for the address. */
    private void pick(String address) throws Exception {
        ShadowActivity.IntentForResult started = awaitPicker();
        SearchPickupLocationActivity picker = Robolectric.buildActivity(SearchPickupLocationActivity.class, started.intent).setup().get();
        // The geocoder shadow is given only this Address, with coordinates 35.7, 51.4 and the
        // typed text as its first line, so the search below finds it.
        Address found = new Address(Locale.US);
        found.setLatitude(35.7);
        found.setLongitude(51.4);
        found.setAddressLine(0, address);
        shadowOf(picker.geocoder).setFromLocation(Collections.singletonList(found));
        picker.addressBox.setText(address);
        picker.findViewById(R.id.searchBtn).performClick();
        // The picker has its result only once it is finishing; receiveResult then delivers that
        // code and intent to the places screen, as a return from the picker would.
        Backend.await(picker::isFinishing);
        shadowOf(places).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Types the name into the first child of the dialog's custom view and confirms it, then
     * completes the picker. The row appears only after the server replies, so callers follow with
     * awaitRows.
     */
    private void add(String name, String address) throws Exception {
        places.findViewById(R.id.addplace).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(address);
    }

    @Test
    public void addEditDeleteAndReload() throws Exception {
        add("Home", "Azadi Square");
        awaitRows(1);
        add("Work", "Vanak Square");
        awaitRows(2);
        assertEquals("Azadi Square", address(0));
        assertEquals("Vanak Square", address(1));

        // Editing row 0 reuses the same picker flow. The count staying at 2 shows the edit
        // replaced the place rather than adding one.
        row(0).findViewById(R.id.editplacebutton).performClick();
        pick("Enghelab Square");
        Backend.await(() -> address(0).equals("Enghelab Square"));
        assertEquals(2, list.getAdapter().getCount());

        // getItem returns the place name, while address() reads the address text from the row
        // view.
        row(1).findViewById(R.id.deleteplacebutton).performClick();
        awaitRows(1);
        assertEquals("Home", list.getAdapter().getItem(0));

        // A place saved straight to the server does not show until reload fetches the list again;
        // it then sits after Home at position 1.
        Backend.post("type=saveFavoritePlaces&userId=" + userId + "&place={\"name\":\"Gym\",\"lat\":\"1\",\"long\":\"2\",\"address\":\"Tajrish\"}");
        places.findViewById(R.id.reloadplaces).performClick();
        awaitRows(2);
        assertEquals("Tajrish", address(1));

        places.findViewById(R.id.backImgView).performClick();
        assertTrue(places.isFinishing());
    }

    @Test
    public void addAfterCancelledEditIsSaved() throws Exception {
        add("Home", "Azadi Square");
        awaitRows(1);
        // The edit picker is answered with RESULT_CANCELED and no data. The following add must
        // still create a second row, and row 0 must keep its address.
        row(0).findViewById(R.id.editplacebutton).performClick();
        ShadowActivity.IntentForResult edit = awaitPicker();
        shadowOf(places).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);

        add("Work", "Vanak Square");
        awaitRows(2);
        assertEquals("Azadi Square", address(0));
    }

    @Test
    public void deleteRemovesWhatTheServerDeleted() throws Exception {
        add("Home", "Azadi Square");
        awaitRows(1);
        add("Work", "Vanak Square");
        awaitRows(2);
        add("Gym", "Tajrish");
        awaitRows(3);
        // The second tap is made without waiting, so row(1) still points at Work. Ending with only
        // Gym shows each reply removes the place the server deleted, not whatever sits at a stale
        // index.
        row(0).findViewById(R.id.deleteplacebutton).performClick();
        row(1).findViewById(R.id.deleteplacebutton).performClick();
        awaitRows(1);
        assertEquals("Gym", list.getAdapter().getItem(0));

        // another user on this device: the server keeps the first user's place
        Context app = RuntimeEnvironment.getApplication();
        // The new sign-up replaces the stored member id, so the delete below is sent as a user who
        // does not own Tajrish, and the row must stay.
        new SetUserData(Backend.post("type=signup&vPhone=" + Backend.newNumber() + "&vPassword=123456"), new GeneralFunctions(app), app);
        row(0).findViewById(R.id.deleteplacebutton).performClick();
        // Runs queued main-looper work, then sleeps in 20 ms steps, at most 100 times (about 2
        // seconds), while the looper stays idle. The second idle delivers the posted reply before
        // the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20); // until the reply is posted
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tajrish", address(0));
    }

    @Test
    public void noAnswerShowsRetryAndRetrySendsAgain() throws Exception {
        // Gym is stored on the server first. SERVER_URL then points at port 1 on localhost, so the
        // reload cannot connect, and it is restored in finally so the retry reaches the backend.
        Backend.post("type=saveFavoritePlaces&userId=" + userId + "&place={\"name\":\"Gym\",\"lat\":\"1\",\"long\":\"2\",\"address\":\"Tajrish\"}");
        String server = CommonUtilities.SERVER_URL;
        CommonUtilities.SERVER_URL = "http://127.0.0.1:1/";
        try {
            places.findViewById(R.id.reloadplaces).performClick();
            assertEquals("ارتباط با سرور برقرار نشد", Backend.awaitDialogMessage(0));
        } finally {
            CommonUtilities.SERVER_URL = server;
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitRows(1);
        assertEquals("Tajrish", address(0));
    }

    @Test
    public void pickerRefusesAnEmptyBoxAndReportsNoMatch() throws Exception {
        Backend.openStartScreen();
        // The picker is built with no intent. The empty search is refused with a field error, and
        // with no geocoder result set, the search for Nowhere reports no match in a dialog.
        SearchPickupLocationActivity picker = Robolectric.buildActivity(SearchPickupLocationActivity.class).setup().get();
        picker.findViewById(R.id.searchBtn).performClick();
        assertNotNull(picker.addressBox.getError());

        picker.addressBox.setText("Nowhere");
        picker.findViewById(R.id.searchBtn).performClick();
        assertEquals("مکانی با این نشانی پیدا نشد", Backend.awaitDialogMessage(0));
    }
}
