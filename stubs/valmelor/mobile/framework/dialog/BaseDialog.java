/*
 * Stand-in for the maker's framework library (not served by any registry): the dialog fragment
 * that the plug-in's dialogs extend.
 */
package valmelor.mobile.framework.dialog;

import android.app.Activity;
import android.app.DialogFragment;

public class BaseDialog extends DialogFragment {

    protected int screenWidth() {

        return getActivity().getResources().getDisplayMetrics().widthPixels;
    }

    protected int screenHeight() {

        return getActivity().getResources().getDisplayMetrics().heightPixels;
    }

    public void show( Activity activity ) {

        show( activity.getFragmentManager(), getClass().getName() );
    }
}
