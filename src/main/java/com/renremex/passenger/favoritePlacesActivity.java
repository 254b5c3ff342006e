/*
 * Keeps a passenger's list of named favourite places. The names sit in a local SQLite table shown
 * through CustomAdapter, while latitude, longitude, address and server id sit in default
 * SharedPreferences under keys built from the place name. Adding a place inserts a name-only row
 * and then opens SearchPickupLocationActivity to pick the location; editing opens the same picker
 * with the static modify flag set. onActivityResult reads that flag and place_name, both set
 * before the picker starts, to send a save or a modify request, or to drop the name-only row after
 * a cancelled add. Each of the three server calls rebuilds the table, the preferences and the
 * adapter from the favoritePlaces array in its reply.
 */
package com.renremex.passenger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.general.files.ExecuteWebServerUrl;
import com.general.files.GeneralFunctions;
import com.view.MTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter callback so that this activity can be handed to each CustomAdapter it
 * builds through setCallback.
 */
public class favoritePlacesActivity extends AppCompatActivity implements CustomAdapter.CustomAdapterCallback{
    /**
     * place_name holds the place being added or edited. It is set before the picker launches and
     * read when its result returns, so nothing may change it in between.
     */
    private ListView placeList;private String place_name;
    /**
     * One instance is reused for each reload of the list, both in onCreate and in the three server
     * reply handlers.
     */
    private cursor tempcurs =new cursor();
    private ArrayList<String> row = new ArrayList<String>();
    private Button addplace;private CustomAdapter adapter;
    /**
     * Opened once in onCreate, then shared by the adapter, the dialog handlers and every server
     * reply handler.
     */
    private SQLiteDatabase db;
	public static final String EXTRA_MESSAGE = "favoriteplacename";
	/**
	 * Static, so the value outlives this activity instance; onActivityResult sets it true when a
	 * pick returns data.
	 */
	public static boolean favoriteplace_change_check = false;
    /**
     * Static, so it keeps its value across activity instances. When true, the next successful pick
     * edits an existing place instead of saving a new one.
     */
    public static boolean favoriteplace_modify_check = false;
	MTextView titleTxt;
	ImageView backImgView;
	GeneralFunctions generalFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_places);

		titleTxt = (MTextView) findViewById(R.id.titleTxt);
		backImgView = (ImageView) findViewById(R.id.backImgView);
		backImgView.setOnClickListener(new setOnClickList());

		placeList = (ListView) findViewById(R.id.favoriteplacelist);



        generalFunc = new GeneralFunctions(getApplicationContext());

		titleTxt.setText(generalFunc.retrieveLangLBl("", "LBL_FAVORITE_PLACES"));

        addplace = (Button) findViewById(R.id.addplace);
        // Opens the private database file, creating it on first run. In this class the
        // favoriteplaces table itself is created only while a server reply is handled.
        db = openOrCreateDatabase("DATABASE", Context.MODE_PRIVATE, null);

        //places array define with reading from database
        String [] params = {"placename"};
        // The first list comes from the placename column as stored locally; the server is not
        // asked at this point.
        ArrayList<String> placeArray = tempcurs.curs( db ,"favoriteplaces",params);

        // The adapter receives the same database handle, so it and this activity share one
        // connection.
        adapter = new CustomAdapter(this, R.layout.favoriteplace_list, placeArray,db);
        adapter.setCallback(this);
        placeList.setAdapter(adapter);

        addplace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addplaces();
            }});


    }
    /**
     * Switches on the clicked view's id; only the back image is handled, and clicks from any other
     * id do nothing.
     */
    public class setOnClickList implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.backImgView:
				// Calls the superclass back handling from inside the inner listener, which
				// finishes the screen just as a back press would.
				favoritePlacesActivity.super.onBackPressed();
				break;
			}
		}
	}
    /**
     * Starts an edit of a place that already exists, so no row is inserted. Setting the modify
     * flag makes onActivityResult send a modify request that uses the id stored for this name.
     */
    public void editplace(String input){
        Intent i = new Intent(favoritePlacesActivity.this, SearchPickupLocationActivity.class);
        i.putExtra("isHome", "true");
        i.putExtra("name", input);
        place_name =  input;
        favoriteplace_modify_check = true;
        // Uses the same request code as an add; the static modify flag, not the code, is what
        // tells the two apart.
        startActivityForResult(i, 1);
    }

    /**
     * Shows a name prompt. Confirming inserts a name-only row right away and then opens the
     * picker; cancelling does neither.
     */
    public void addplaces(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Declared final so the button listener below can read the typed name when the user
        // confirms.
        final EditText input = new EditText(this);
        input.setHint("نام مکان");
        builder.setView(input);

        builder.setTitle("مکانهای دلخواه");
        builder.setMessage("نام مکان دلخواه خود را انتخاب کنید ");


        builder.setPositiveButton("اضافه کردن", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Bundle bn = new Bundle();
                Intent i = new Intent(favoritePlacesActivity.this, SearchPickupLocationActivity.class);
                i.putExtra("isHome", "true");
                i.putExtra("name", input.getText().toString());

                place_name = input.getText().toString();
                // A new place is saved, even when an earlier edit was cancelled.
                favoriteplace_modify_check = false;

                try {
                    // The bound placeholder stores the name as typed, so a name that contains
                    // quotes needs no escaping. The row has no placeid until a server reply
                    // rebuilds the table.
                    db.execSQL("insert into favoriteplaces (placename) values ( ? )", new Object[]{place_name});
                }
                catch(SQLiteException e){
                    // If the table does not exist yet, the insert fails and the field shows this
                    // text. The picker still opens with the name read before the insert.
                    input.setText("error");
                }
                // bn is an empty Bundle passed as launch options.
                startActivityForResult(i, 1, bn);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Handles the picker's reply. A cancelled pick or missing data sends nothing to the server, and
     * a cancelled add drops the row that addplaces inserted without a place id.
     */
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data reaches the server. Any other result skips the server
        // and falls through to the cleanup branch below.
        if(resultCode==RESULT_OK){
            if(data!=null){
                favoriteplace_change_check = true;
                //check on device option : place id

                cursor Databasecursor = new cursor();
                String [] params = {"placeid"};
                Databasecursor.curs( db ,"favoriteplaces",params);
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

                // For a place named Home this reads the key HomeLocationID; the result is null
                // when nothing is stored under that key.
                String placeid = mPrefs.getString(place_name +"LocationID", null);


                // The modify flag is static: set by an edit, cleared once its modify request is
                // sent and again when a new place is added.
                if(favoriteplace_modify_check){
                     // The flag is cleared only after the request has been started. A second
                     // result arriving later is then handled as a new save.
                     server_modify_place(place_name,placeid,data);
                     favoriteplace_modify_check = false;
                }else{

                    server_send_place(place_name,data);

                }


            }
        }else if(!favoriteplace_modify_check){
            try {
                // The placeid is null condition removes only the name-only row from addplaces. For
                // example, if Home already exists with a server id and a second Home was just
                // added, only the second one is deleted.
                db.execSQL("delete from favoriteplaces where placename= ? and placeid is null", new Object[]{place_name});
            }
            catch(SQLiteException e){
                // No table before the first server reply, so addplaces inserted nothing.
            }
        }
    }
    /**
     * Sends the edited place and, once a non-empty reply arrives, replaces the local list with the
     * reply. The arguments are final because the retry button calls this method again with the
     * same values.
     */
    public void server_modify_place(final String name , final String id , final Intent data){
        JSONObject favoriteplaceJson = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a place with no stored id is
            // sent without placeId. A missing Latitude, Longitude or Address extra is dropped in
            // the same way.
            favoriteplaceJson.put("placeId", id);
            favoriteplaceJson.put("name", name);
            favoriteplaceJson.put("lat",data.getStringExtra("Latitude"));
            favoriteplaceJson.put("long",data.getStringExtra("Longitude"));
            favoriteplaceJson.put("address", data.getStringExtra("Address"));

        } catch(Exception e) {
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "modifyFavoritePlaces");
        parameters.put("userId", generalFunc.getMemberId());
        // The whole place travels as one JSON string in the place parameter, next to the request
        // type and the member id.
        parameters.put("place", favoriteplaceJson.toString());


        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {

            @Override
            public void setResponse(String responseString) {

                if (responseString != null && !responseString.equals("")) {

                    try {
                        JSONObject obj = new JSONObject(responseString);
                        // This throws JSONException if favoritePlaces is missing, before the table
                        // is dropped, so a malformed reply leaves the local list unchanged.
                        JSONArray PlacesJSON = obj.getJSONArray("favoritePlaces");

                        // Dropping and recreating the table makes the server list the only content
                        // and restarts the ID counter. Name-only rows from addplaces are removed
                        // along with the rest.
                        db.execSQL("Drop TABLE if EXISTS favoriteplaces");
                        db.execSQL("CREATE TABLE IF NOT EXISTS favoriteplaces  (ID INTEGER PRIMARY KEY AUTOINCREMENT,placename TEXT,placeid TEXT)");
                        for(int i = 0 ; i< PlacesJSON.length() ; i++) {
                            try {
                                // get throws when a key is missing, and the catch below then skips
                                // only that entry. If lat, long or address is the missing key, the
                                // row has already been inserted but none of that entry's
                                // preference keys are committed.
                                String PlaceID = PlacesJSON.getJSONObject(i).get("placeId").toString();
                                String PlaceName = PlacesJSON.getJSONObject(i).get("name").toString();
                                db.execSQL("insert into favoriteplaces (placename,placeid) values ( ? , ? )", new Object[]{PlaceName, PlaceID});

                                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(favoritePlacesActivity.this);
                                SharedPreferences.Editor editor = mPrefs.edit();
                                // This handler writes no LocationID key. Ids already stored for
                                // existing names stay as they were.
                                editor.putString(PlaceName+"LocationLatitude", "" + PlacesJSON.getJSONObject(i).get("lat").toString());
                                editor.putString(PlaceName+"LocationLongitude", "" + PlacesJSON.getJSONObject(i).get("long").toString());
                                editor.putString(PlaceName+"LocationAddress", "" + PlacesJSON.getJSONObject(i).get("address").toString());
                                // commit writes each place's keys synchronously before the loop
                                // moves on to the next entry.
                                editor.commit();
                            } catch (Exception e) {

                            }

                        }

                        //places array define with reading from database
                        String [] params = {"placename"};
                        // A new adapter built from the rebuilt table replaces the old one, so the
                        // list shows the server's names in the same view.
                        ArrayList<String> placeArray = tempcurs.curs( db ,"favoriteplaces",params);
                        adapter = new CustomAdapter(favoritePlacesActivity.this, R.layout.favoriteplace_list, placeArray,db);
                        adapter.setCallback(favoritePlacesActivity.this);
                        placeList.setAdapter(adapter);



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(favoritePlacesActivity.this);
                    builder.setTitle("خطا");
                    builder.setMessage("ارتباط با سرور برقرار نشد");
                    // The dialog cannot be dismissed with back. Its only button closes it and
                    // sends the same request again with the captured arguments.
                    builder.setCancelable(false);

                    builder.setNegativeButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id1) {
                            dialog.cancel();
                            server_modify_place(name,id,data);

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // The request runs through ExecuteWebServerUrl. Its reply reaches the listener above
        // later, after this method has returned.
        exeWebServer.execute();
    }
    /**
     * Saves a new place. The reply is handled like a modify reply, except that each place's server
     * id is also stored.
     */
    public void server_send_place(final String name , final Intent data){
        JSONObject favoriteplaceJson = new JSONObject();
        try {
            favoriteplaceJson.put("name", name);
            favoriteplaceJson.put("lat",data.getStringExtra("Latitude"));
            favoriteplaceJson.put("long",data.getStringExtra("Longitude"));
            favoriteplaceJson.put("address", data.getStringExtra("Address"));

        } catch(Exception e) {
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        // saveFavoritePlaces carries no placeId; the id for each place comes back in the reply's
        // favoritePlaces array.
        parameters.put("type", "saveFavoritePlaces");
        parameters.put("userId", generalFunc.getMemberId());
        parameters.put("place", favoriteplaceJson.toString());


        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {

            @Override
            public void setResponse(String responseString) {

                if (responseString != null && !responseString.equals("")) {

                    try {
                        JSONObject obj = new JSONObject(responseString);
                        JSONArray PlacesJSON = obj.getJSONArray("favoritePlaces");

                        db.execSQL("Drop TABLE if EXISTS favoriteplaces");
                        db.execSQL("CREATE TABLE IF NOT EXISTS favoriteplaces  (ID INTEGER PRIMARY KEY AUTOINCREMENT,placename TEXT,placeid TEXT)");
                        for(int i = 0 ; i< PlacesJSON.length() ; i++) {
                            try {
                                String PlaceID = PlacesJSON.getJSONObject(i).get("placeId").toString();
                                String PlaceName = PlacesJSON.getJSONObject(i).get("name").toString();
                                db.execSQL("insert into favoriteplaces (placename,placeid) values ( ? , ? )", new Object[]{PlaceName, PlaceID});

                                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(favoritePlacesActivity.this);
                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putString(PlaceName+"LocationLatitude", "" + PlacesJSON.getJSONObject(i).get("lat").toString());
                                editor.putString(PlaceName+"LocationLongitude", "" + PlacesJSON.getJSONObject(i).get("long").toString());
                                editor.putString(PlaceName+"LocationAddress", "" + PlacesJSON.getJSONObject(i).get("address").toString());
                                // Storing LocationID here is what lets onActivityResult find the
                                // id when this name is edited later.
                                editor.putString(PlaceName+"LocationID", "" + PlacesJSON.getJSONObject(i).get("placeId").toString());
                                editor.commit();
                            } catch (Exception e) {

                            }

                        }

                        //places array define with reading from database
                        String [] params = {"placename"};
                        ArrayList<String> placeArray = tempcurs.curs( db ,"favoriteplaces",params);
                        adapter = new CustomAdapter(favoritePlacesActivity.this, R.layout.favoriteplace_list, placeArray,db);
                        adapter.setCallback(favoritePlacesActivity.this);
                        placeList.setAdapter(adapter);



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(favoritePlacesActivity.this);
                    builder.setTitle("خطا");
                    builder.setMessage("ارتباط با سرور برقرار نشد");
                    builder.setCancelable(false);

                    builder.setNegativeButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            server_send_place(name,data);

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        exeWebServer.execute();
    }
    /**
     * Reloads the whole list from the server without sending any place. The view parameter is used
     * only to pass it on when the request is retried.
     */
    public void getfavoriteplaces(final View view){
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "loadFavoritePlaces");
        parameters.put("userId", generalFunc.getMemberId());


        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {

            @Override
            public void setResponse(String responseString) {

                if (responseString != null && !responseString.equals("")) {

                    try {
                        JSONObject obj = new JSONObject(responseString);
                        JSONArray PlacesJSON = obj.getJSONArray("favoritePlaces");

                        // As in the save and modify handlers, the table is dropped only after
                        // favoritePlaces has parsed. A JSONException therefore leaves the current
                        // rows in place.
                        db.execSQL("Drop TABLE if EXISTS favoriteplaces");
                        db.execSQL("CREATE TABLE IF NOT EXISTS favoriteplaces  (ID INTEGER PRIMARY KEY AUTOINCREMENT,placename TEXT,placeid TEXT)");
                        for(int i = 0 ; i< PlacesJSON.length() ; i++) {
                            try {
                                String PlaceID = PlacesJSON.getJSONObject(i).get("placeId").toString();
                                String PlaceName = PlacesJSON.getJSONObject(i).get("name").toString();
                                db.execSQL("insert into favoriteplaces (placename,placeid) values ( ? , ? )", new Object[]{PlaceName, PlaceID});

                                // The application context leads to the same default preferences
                                // file as the activity context used by the other handlers, so all
                                // three handlers write the same keys.
                                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putString(PlaceName+"LocationLatitude", "" + PlacesJSON.getJSONObject(i).get("lat").toString());
                                editor.putString(PlaceName+"LocationLongitude", "" + PlacesJSON.getJSONObject(i).get("long").toString());
                                editor.putString(PlaceName+"LocationAddress", "" + PlacesJSON.getJSONObject(i).get("address").toString());
                                // As in the save handler, each place's id is stored under its name
                                // so that a later edit can send it as placeId.
                                editor.putString(PlaceName+"LocationID", "" + PlacesJSON.getJSONObject(i).get("placeId").toString());
                                editor.commit();
                            } catch (Exception e) {

                            }

                        }

                        //places array define with reading from database
                        String [] params = {"placename"};
                        ArrayList<String> placeArray = tempcurs.curs( db ,"favoriteplaces",params);
                        adapter = new CustomAdapter(favoritePlacesActivity.this, R.layout.favoriteplace_list, placeArray,db);
                        adapter.setCallback(favoritePlacesActivity.this);
                        placeList.setAdapter(adapter);



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(favoritePlacesActivity.this);
                    builder.setTitle("خطا");
                    builder.setMessage("ارتباط با سرور برقرار نشد");
                    builder.setCancelable(false);

                    builder.setNegativeButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Retrying calls this method again with the same view, so a long
                            // outage can show the dialog many times in a row.
                            getfavoriteplaces(view);

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // The method returns at once, and the list changes only when the reply handler runs.
        exeWebServer.execute();

    }

}
