/*
 * Stand-in for the Ipaynow payment SDK (billing is not rebuilt): every payment answers the
 * receiver unpaid.
 */
package com.ipaynow.plugin.api;

import android.content.Context;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {

    private static final IpaynowPlugin instance = new IpaynowPlugin();

    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {

        return instance;
    }

    public IpaynowPlugin init( Context context ) {

        return this;
    }

    public IpaynowPlugin setCallResultReceiver( ReceivePayResult receiver ) {

        this.receiver = receiver;
        return this;
    }

    /**
     * Answers at once through the receiver with no payment screen, unlike Ipaynow's pay, which
     * opens one.
     */
    public void pay( String payData ) {

        Log.i( "IpaynowPlugin", "unpaid: " + payData );
        ResponseParams result = new ResponseParams();
        result.respCode = "unpaid";
        result.respMsg = "payment stand-in";
        if ( receiver != null ) {
            receiver.onIpaynowTransResult( result );
        }
    }
}
