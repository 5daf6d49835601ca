/*
 * Stand-in for the host app's plug-in framework (not served by any registry): a loaded plug-in,
 * whose resources the views read.
 */
package com.didi.virtualapk.internal;

import android.content.Context;
import android.content.res.Resources;

public class LoadedPlugin {

    private final Context context;

    public LoadedPlugin( Context context ) {

        this.context = context;
    }

    public Resources getResources() {

        // Host resources here, whereas VirtualAPK reads the plug-in APK's own.
        return context.getResources();
    }
}
