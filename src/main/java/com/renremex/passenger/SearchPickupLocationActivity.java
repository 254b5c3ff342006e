/*
 * Asks the geocoder for at most one result and returns its coordinates and first address line.
 * Without a match the screen stays open with an error dialog.
 */
package com.renremex.passenger;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.general.files.GeneralFunctions;
import com.utils.Utils;
import com.view.MButton;
import com.view.editBox.MaterialEditText;

import java.util.List;

/**
 * Location picker: the geocoder's first match for the typed address comes back as the string
 * extras "Latitude", "Longitude" and "Address"; back returns nothing.
 */
public class SearchPickupLocationActivity extends AppCompatActivity {

    MaterialEditText addressBox;
    GeneralFunctions generalFunc;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pickup_location);
        generalFunc = new GeneralFunctions(this);
        geocoder = new Geocoder(this);

        addressBox = (MaterialEditText) findViewById(R.id.addressBox);
        addressBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_SEARCH_PLACE_HINT_TXT"));
        MButton searchBtn = (MButton) findViewById(R.id.searchBtn);
        searchBtn.setText(generalFunc.retrieveLangLBl("", "LBL_SEARCH_TXT"));
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    public void search() {
        Utils.hideKeyboard(this);
        // checkText trims, so an address of only spaces counts as empty and never reaches the
        // geocoder.
        if (!Utils.checkText(addressBox)) {
            Utils.setErrorFields(addressBox, generalFunc.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT"));
            return;
        }
        // This listener form of getFromLocationName is asynchronous: it returns at once, and the
        // matches arrive later through onGeocode.
        geocoder.getFromLocationName(Utils.getText(addressBox), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(final List<Address> addresses) {
                // The callback's thread is not guaranteed to be the main one, and showResult shows
                // dialogs and finishes the activity, which must happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(addresses);
                    }
                });
            }
        });
    }

    void showResult(List<Address> addresses) {
        // An empty list means the name matched nothing. The screen stays open so another address
        // can be tried.
        if (addresses.isEmpty()) {
            generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), generalFunc.retrieveLangLBl("", "LBL_NO_PLACE_FOUND_TXT"));
            return;
        }
        Address address = addresses.get(0);
        Intent data = new Intent();
        // Coordinates are returned as decimal strings, for example 35.7 becomes "35.7", so callers
        // must parse them back.
        data.putExtra("Latitude", String.valueOf(address.getLatitude()));
        data.putExtra("Longitude", String.valueOf(address.getLongitude()));
        data.putExtra("Address", address.getAddressLine(0));
        // setResult must come before finish for the result to reach the caller.
        setResult(RESULT_OK, data);
        finish();
    }
}
