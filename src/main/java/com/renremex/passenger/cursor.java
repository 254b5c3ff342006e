/*
 * Queries the whole table with no filter and no order, so rows come in whatever order SQLite
 * returns them.
 */
package com.renremex.passenger;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

/**
 * Reads a table's columns.
 */
public class cursor {

    /**
     * The values of the given columns, row by row; empty while the table does not exist.
     */
    public ArrayList curs(SQLiteDatabase db, String table, String[] columns) {
        ArrayList<String> values = new ArrayList<String>();
        try {
            Cursor c = db.query(table, columns, null, null, null, null, null);
            while (c.moveToNext()) {
                for (int i = 0; i < columns.length; i++) {
                    // Values are flattened into one list: columns {a, b} over two rows give [a1,
                    // b1, a2, b2]. Index i matches columns[i] because the projection keeps their
                    // order.
                    values.add(c.getString(i));
                }
            }
            c.close();
        } catch (SQLiteException e) {
            // no such table yet
        }
        return values;
    }
}
