/*
 * Stand-in for the maker's SDK (not rebuilt): whether the user has an unread message, which its
 * message service would tell; here the host sets it with setUserMessageTip.
 */
package com.valmelor.realsdk.util;

public class TipUtils {

    private static volatile boolean userMessageTip;

    public static boolean haveUserMessageTip() {

        return userMessageTip;
    }

    public static void setUserMessageTip( boolean unread ) {

        userMessageTip = unread;
    }
}
