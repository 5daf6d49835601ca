/*
 * Stand-in for the maker's support library (not served by any registry): the calls that a page's
 * JavaScript bridge offers.
 */
package valmelor.mobile.support.widget.webview;

public interface KYWebKit {

    String sign( boolean needchannel, String json );

    void editpassword( String uid, String pawd );

    boolean installed( String packageName );

    void openapp( String packageName );

    String phone();

    void regist();

    boolean pay( String channelId, String order );

    void refresh();

    void finish();

    void back();

    void toast( String toastmsg );

    void copy( String text );

    void loginout( String showDialog );

    void loading( String show );

    void paysuccess();

    void log( String log );
}
