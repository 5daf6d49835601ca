/*
 * Stand-in for the host app's plug-in framework (not served by any registry). Here the plug-in's
 * resources are the app's own, so the one plug-in that is loaded is the app's own package.
 */
package com.didi.virtualapk;

import android.content.Context;

import com.didi.virtualapk.internal.LoadedPlugin;

public class PluginManager {

    private static PluginManager instance;

    private final Context context;

    private PluginManager( Context context ) {

        this.context = context.getApplicationContext();
    }

    public static synchronized PluginManager getInstance( Context context ) {

        if ( instance == null || instance.context != context.getApplicationContext() ) {
            instance = new PluginManager( context );
        }
        return instance;
    }

    /**
     * The plug-in loaded under that package name, or null when none is.
     */
    public LoadedPlugin getLoadedPlugin( String packageName ) {

        return context.getPackageName().equals( packageName ) ? new LoadedPlugin( context ) : null;
    }
}
