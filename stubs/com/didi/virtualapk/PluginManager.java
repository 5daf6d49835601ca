/*
 * Stand-in for the host app's plug-in framework (not served by any registry). Here the plug-in's
 * resources are the app's own, so the one plug-in that is loaded is the app's own package.
 */
package com.didi.virtualapk;

import android.content.Context;

import com.didi.virtualapk.internal.LoadedPlugin;

public class PluginManager {

    private final Context context;

    private PluginManager( Context context ) {

        this.context = context.getApplicationContext();
    }

    /**
     * It holds no more than the app's context, so a new one serves as well as a kept one.
     */
    public static PluginManager getInstance( Context context ) {

        // VirtualAPK's getInstance keeps one shared manager; this stub builds a new one on every
        // call.
        return new PluginManager( context );
    }

    /**
     * The plug-in loaded under that package name, or null when none is.
     */
    public LoadedPlugin getLoadedPlugin( String packageName ) {

        return context.getPackageName().equals( packageName ) ? new LoadedPlugin( context ) : null;
    }
}
