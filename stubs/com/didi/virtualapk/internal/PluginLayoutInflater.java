/*
 * Stand-in for the host app's plug-in framework (not served by any registry): a LayoutInflater
 * over a loaded plug-in's resources.
 */
package com.didi.virtualapk.internal;

import android.view.LayoutInflater;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.Systems;

public class PluginLayoutInflater {

    public static LayoutInflater from( String packageName ) {

        if ( PluginManager.getInstance( Systems.getContext() ).getLoadedPlugin( packageName ) == null ) {
            throw new IllegalStateException( "plug-in not loaded: " + packageName );
        }
        return LayoutInflater.from( Systems.getContext() );
    }
}
