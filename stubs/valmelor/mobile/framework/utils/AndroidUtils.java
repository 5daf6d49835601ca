/*
 * Stand-in for the maker's framework library (not served by any registry): unit conversion.
 */
package valmelor.mobile.framework.utils;

import android.content.res.Resources;

public class AndroidUtils {

    /**
     * Whole pixels for a length in dp at the display's density.
     */
    public static int dp( float dp ) {

        return (int) ( dp * Resources.getSystem().getDisplayMetrics().density + 0.5f );
    }
}
