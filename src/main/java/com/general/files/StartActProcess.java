/*
 * Starts the given activity class from the held Context with a bare intent that has no extras and
 * no flags.
 */
package com.general.files;

import android.content.Context;
import android.content.Intent;

public class StartActProcess {

    Context mContext;

    public StartActProcess(Context mContext) {
        this.mContext = mContext;
    }

    public void startAct(Class<?> cls) {
        mContext.startActivity(new Intent(mContext, cls));
    }
}
