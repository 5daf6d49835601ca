/*
 * Stand-in for the maker's framework library (not served by any registry): gives the activity a
 * status bar drawn in a solid colour.
 */
package valmelor.mobile.library.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarCompat {

    public static void createStatusBar( Activity activity ) {

        activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
        activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
        activity.getWindow().setStatusBarColor( Color.parseColor( "#FF424242" ) );
    }
}
