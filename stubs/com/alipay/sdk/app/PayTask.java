/*
 * Stand-in for the Alipay payment SDK (billing is not rebuilt): every payment answers unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public PayTask( Activity activity ) {
    }

    /**
     * The activity and showLoading are ignored here, whereas Alipay's pay shows its payment
     * screen, with a loading view when asked.
     */
    public String pay( String orderInfo, boolean showLoading ) {

        Log.i( "PayTask", "unpaid: " + orderInfo );
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
