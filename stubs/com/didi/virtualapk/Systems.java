/*
 * Stand-in for the host app's plug-in framework (not served by any registry): the host's
 * application context.
 */
package com.didi.virtualapk;

import android.app.ActivityThread;
import android.content.Context;

public class Systems {

    public static Context getContext() {

        return ActivityThread.currentApplication();
    }
}
