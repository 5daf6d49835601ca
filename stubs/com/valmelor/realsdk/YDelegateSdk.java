/*
 * Stand-in for the maker's SDK (not rebuilt): the values it keeps for the signed-in session, set
 * by the sign-in stand-in (KyGameSdk.Game.signIn).
 */
package com.valmelor.realsdk;

import java.util.concurrent.ConcurrentHashMap;

public class YDelegateSdk extends ConcurrentHashMap<String, Object> {

    private static final YDelegateSdk delegate = new YDelegateSdk();

    public static YDelegateSdk delegate() {

        return delegate;
    }
}
