/*
 * Stand-in for the maker's framework library (not served by any registry): its web view.
 */
package valmelor.mobile.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ChromiumView extends WebView {

    public ChromiumView( Context context, AttributeSet attrs ) {

        super( context, attrs );
    }
}
