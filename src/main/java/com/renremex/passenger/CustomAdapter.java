/*
 * Lists saved favourite places by name, and each row shows the address kept in default shared
 * preferences under the name plus LocationAddress. A delete tap asks the server to remove the
 * place by id. Only on a successful reply does it remove the local database row, the three
 * preference entries and the list item, and then set
 * favoritePlacesActivity.favoriteplace_change_check. An edit tap forwards the place name to the
 * callback given through setCallback. data is changed in place on delete and read by getCount and
 * getView.
 */
package com.renremex.passenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.general.files.ExecuteWebServerUrl;
import com.general.files.GeneralFunctions;
import com.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomAdapter extends ArrayAdapter
{
    Context ctx;
    LayoutInflater lInflater;
    AssetManager assetManager;
    /**
     * Database holding the favoriteplaces table; rows are deleted by placename once the server
     * confirms.
     */
    SQLiteDatabase db;
    int layoutId;
    List<String> data;
    private Button removeplace;
    private Button editplace;
    private GeneralFunctions generalFunc;

    CustomAdapter(Context context, int layoutresourceid, List<String> data, SQLiteDatabase db) {
        super(context,layoutresourceid,data);
        this.ctx = context;
        this.layoutId = layoutresourceid;
        this.db = db;
        generalFunc= new GeneralFunctions(ctx);
        this.data = data;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The count comes from data, so removing from data and then calling notifyDataSetChanged is
     * enough to shrink the list.
     */
    public int getCount() {
        return data.size();
    }


    public Object getItem(int position) {
        return data.get(position);
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = lInflater.inflate(R.layout.favoriteplace_list, parent, false);
        removeplace = (Button) view.findViewById(R.id.deleteplacebutton);
        editplace= (Button) view.findViewById(R.id.editplacebutton);
        removeplace.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // The name is taken at the tap: an earlier delete's reply may shift the list first.
                final String placeName = data.get(position);
                // placeArray holds the placeid column of favoriteplaces and is indexed by this
                // row's position. The table rows must therefore come back in the same order as
                // data.
                cursor cur = new cursor();
                String columnArray[] = new String[] {"placeid"};
                ArrayList placeArray = cur.curs(db, "favoriteplaces", columnArray);

                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("type", "deleteFavoritePlaces");
                parameters.put("userId", generalFunc.getMemberId());
                parameters.put("placeId", placeArray.get(position).toString());
                ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);

                exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
                    @Override
                    public void setResponse(String responseString) {

                        // A null or empty reply, or one that checkDataAvail rejects, leaves the
                        // table, the preferences and the list unchanged.
                        if(responseString!=null && !responseString.equals("") && GeneralFunctions.checkDataAvail(CommonUtilities.action_str, responseString)){

                            // The delete matches by name, so every row with this name is removed,
                            // not only the one whose id was sent.
                            db.execSQL("delete from favoriteplaces where placename= ?", new Object[]{placeName});

                            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                            SharedPreferences.Editor mPrefsPrefsEditor = mPrefs.edit();
                            mPrefsPrefsEditor.remove(placeName+"LocationLatitude");
                            mPrefsPrefsEditor.remove(placeName+"LocationLongitude");
                            mPrefsPrefsEditor.remove(placeName+"LocationAddress");
                            mPrefsPrefsEditor.commit();

                            // Removes the first entry equal to placeName; matching by value still
                            // finds it after the list has shifted.
                            data.remove(placeName);
                            notifyDataSetChanged();

                            // Static flag on favoritePlacesActivity, set only after a confirmed
                            // delete.
                            favoritePlacesActivity.favoriteplace_change_check = true;
                        }
                    }
                });
                exeWebServer.execute();

            }
        });

        editplace.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // With no callback set, the edit button does nothing.
                if (callback != null) {
                    callback.editplace(data.get(position));
                }
            }
        });

        ((TextView) view.findViewById(R.id.placenametext)).setText(data.get(position));
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The lookup key is the place name plus LocationAddress; a missing entry gives null, which
        // leaves the address line blank.
        String addr =mPrefs.getString(data.get(position)+"LocationAddress", null);
        ((TextView) view.findViewById(R.id.placeaddresstext)).setText(addr);

        return view;
    }
    /**
     * Receives the name of the row whose edit button was tapped.
     */
    public interface CustomAdapterCallback {
        void editplace(String placeName);
    }

    CustomAdapterCallback callback;

    public void setCallback(CustomAdapterCallback callback) {
        this.callback = callback;
    }

}
