/*
 * Stand-in for the maker's support library (not served by any registry): builds the Message
 * that a bridge call posts.
 */
package valmelor.mobile.support.widget.webview;

import android.os.Message;

public class KyWebMessage {

    private int what;
    private Object obj;

    public KyWebMessage setWhat( int what ) {

        this.what = what;
        return this;
    }

    public KyWebMessage setObj( Object obj ) {

        this.obj = obj;
        return this;
    }

    public Message build() {

        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        return message;
    }
}
