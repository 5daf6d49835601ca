/*
 * Hosts a web page in a WebView and lets that page drive native actions through a JavaScript
 * bridge named YYKit. Bridge calls run off the main thread, so most of them only post a Message
 * with a numeric what code to messageHandler. That handler runs on the main looper and does the
 * work: starting a payment, copying text, showing a toast or closing the screen. Payments are
 * routed by channel number either to PayTask on an AsyncTask or to IpaynowPlugin, which onCreate
 * registers before any page loads. The web client keeps navigation on the host of the launching
 * url and hands every other link to outside apps.
 */
package com.valmelor.floater

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.ipaynow.plugin.api.IpaynowPlugin
import com.ipaynow.plugin.manager.route.dto.ResponseParams
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult
import com.valmelor.realsdk.YDelegateSdk
import com.valmelor.realsdk.http.bean.BeanUser

import valmelor.mobile.framework.widget.ChromiumView
import valmelor.mobile.library.util.StatusBarCompat
import valmelor.mobile.support.rxlifecycle.components.RxActivity
import valmelor.mobile.support.widget.webview.KYWebKit
import valmelor.mobile.support.widget.webview.KyWebMessage

class NotifyActivity : RxActivity() {

    /**
     * Channel numbers that pay() accepts from the page; 11 is handed to PayTask and the other
     * three to IpaynowPlugin.
     */
    private val alipayChannel = 11
    private val ipaynowChannelA = 53
    private val ipaynowChannelB = 54
    private val ipaynowChannelC = 14

    inner class KYWebKitImpl : KYWebKit {

        @JavascriptInterface
        override fun sign(needchannel: Boolean, json: String): String {
            return ""
        }

        @JavascriptInterface
        fun user(): String {
            // Builds a JSON reply with result 0 and error ok, filling uid and sid from the object
            // YDelegateSdk.delegate() holds under "userinfo". That object must be a
            // BeanUser.DataBean or the cast throws.
            return String.format("{\"result\":0,\"error\":\"ok\",\"data\":{\"uid\":\"%s\",\"sid\":\"%s\"}}",
                    (YDelegateSdk.delegate().get("userinfo") as BeanUser.DataBean).userid,
                    (YDelegateSdk.delegate().get("userinfo") as BeanUser.DataBean).sessionid)
        }

        @JavascriptInterface
        override fun editpassword(uid: String, pawd: String) {

        }

        @JavascriptInterface
        override fun installed(packageName: String): Boolean {
            return false
        }

        @JavascriptInterface
        override fun openapp(packageName: String) {
            // Posts code 4108 with the package name as obj, built through KyWebMessage rather than
            // Message.obtain.
            handler().sendMessage(KyWebMessage()
                    .setWhat(4108)
                    .setObj(packageName)
                    .build())
        }

        @JavascriptInterface
        override fun phone(): String {
            return ""
        }

        @JavascriptInterface
        override fun regist() {

        }

        /**
         * Returns whether the channel is accepted and, if so, queues the payment. For example,
         * "53" parses to ipaynowChannelA, so code 4103 is posted with arg1 53 and the order as
         * obj, and the call returns true. "12" or "abc" returns false and posts nothing.
         */
        @JavascriptInterface
        override fun pay(channelId: String, order: String): Boolean {
            var has = false
            var paychannel = 0
            try {
                paychannel = Integer.parseInt(channelId)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return has
            }

            if (paychannel == alipayChannel) {
                has = true
            }

            // All three of these channels take the same IpaynowPlugin path in startPay.
            if (paychannel == ipaynowChannelB || paychannel == ipaynowChannelA || paychannel == ipaynowChannelC) {
                has = true
            }

            // A message is posted only for a recognized channel, so startPay never sees an unknown
            // number.
            if (has) {
                val msg = Message.obtain()
                msg.what = 4103
                msg.arg1 = paychannel
                msg.obj = order
                messageHandler.sendMessage(msg)
            }

            return has
        }

        @JavascriptInterface
        override fun refresh() {
            // Posts code 4098 with no arguments.
            handler().sendEmptyMessage(4098)
        }

        @JavascriptInterface
        override fun finish() {
            // This finish() belongs to the bridge and shadows the activity's finish(). It only
            // posts 4099, and the handler's branch then closes the activity on the main thread.
            handler().sendEmptyMessage(4099)
        }

        @JavascriptInterface
        override fun back() {
            handler().sendEmptyMessage(4100)
        }

        @JavascriptInterface
        override fun toast(toastmsg: String) {
            handler().sendMessage(KyWebMessage().setWhat(4105)
                    .setObj(toastmsg).build())
        }

        @JavascriptInterface
        override fun copy(text: String) {
            val msg = Message.obtain()
            msg.what = 4107
            msg.obj = text
            handler().sendMessage(msg)
        }

        @JavascriptInterface
        override fun loginout(showDialog: String) {
            // A flag that does not parse stays 0 and is still sent as arg1 of 4097.
            var dialogFlag = 0
            try {
                dialogFlag = Integer.parseInt(showDialog)
            } catch (e: NumberFormatException) {
            }

            val msg = Message.obtain()
            msg.what = 4097
            msg.arg1 = dialogFlag
            handler().sendMessage(msg)
        }

        @JavascriptInterface
        override fun loading(show: String) {
            val status: Int
            try {
                status = Integer.parseInt(show)
            } catch (e: Exception) {
                // Unlike loginout, a value that does not parse sends no message at all.
                return
            }

            val msg = Message.obtain()
            msg.what = 4104
            msg.arg1 = status
            handler().sendMessage(msg)
        }

        @JavascriptInterface
        override fun paysuccess() {
            // Code 4106 closes the screen, the same way 4099 does.
            val msg = Message.obtain()
            msg.what = 4106
            messageHandler.sendMessage(msg)
        }

        @JavascriptInterface
        override fun log(log: String) {
            Log.d("YYKitS", log)
        }

        /**
         * Every bridge call posts through this one main-looper handler, so posted actions run in
         * the order the page made them.
         */
        @JavascriptInterface
        fun handler(): Handler {
            return messageHandler
        }
    }

    /**
     * Bound to the main looper, so each branch may touch views, the clipboard and toasts. Branches
     * exist only for 4103, 4106, 4107, 4105 and 4099; any other code goes to the empty else.
     */
    private val messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {

            super.handleMessage(msg)

            when (msg.what) {

                4103 -> {
                    val payType = msg.arg1
                    // pay() always sets obj to the order string, so this cast holds for 4103.
                    val payInfo = msg.obj as String
                    startPay(payType, payInfo)
                }

                4106 -> {
                    // Handler has no finish(), so this call resolves to the activity's override,
                    // which also suppresses the closing animation.
                    finish()
                }

                4107 -> {
                    val clipboard = application.getSystemService(
                            Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Overwrites the clipboard with the text from the page, then confirms with a
                    // long toast.
                    clipboard.setText(msg.obj as String)
                    Toast.makeText(application, "复制成功", Toast.LENGTH_LONG).show()
                }

                4105 -> {

                    val str = msg.obj as String
                    // An empty or null string from the page shows no toast.
                    if (!TextUtils.isEmpty(str)) {
                        Toast.makeText(applicationContext, str, Toast.LENGTH_SHORT).show()
                    }

                }

                4099 -> {
                    finish()
                }

                else -> {
                }
            }
        }
    }

    protected fun getAlipayChannel(): Int {
        return alipayChannel
    }

    protected fun getIpaynowChannelA(): Int {
        return ipaynowChannelA
    }

    protected fun getIpaynowChannelB(): Int {
        return ipaynowChannelB
    }

    protected fun getIpaynowChannelC(): Int {
        return ipaynowChannelC
    }

    /**
     * Only 11 and the three IpaynowPlugin channel numbers do anything; the two checks cannot both
     * match.
     */
    private fun startPay(paychannel: Int, payInfo: String) {
        if (paychannel == alipayChannel) {
            // PayTask.pay runs in doInBackground, off the main thread, and blocks until it
            // returns.
            object : AsyncTask<Void, Void, String>() {
                override fun doInBackground(vararg params: Void): String {
                    var result: String
                    try {
                        result = PayTask(this@NotifyActivity).pay(payInfo, true)
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                        // Any exception from PayTask becomes an empty result instead of ending the
                        // task.
                        result = ""
                    }

                    return result
                }

                override fun onPostExecute(result: String) {
                    super.onPostExecute(result)
                }
            }.execute()
        }

        if (paychannel == ipaynowChannelA || paychannel == ipaynowChannelB || paychannel == ipaynowChannelC) {
            // Called directly on the main thread from the handler, using the instance set up in
            // registPayPlugin.
            IpaynowPlugin.getInstance().pay(payInfo)
        }
    }

    private fun registPayPlugin() {
        // The plugin is initialised with this activity and given a result receiver. onCreate calls
        // this before the layout is set, so it is ready before any page can call pay.
        IpaynowPlugin.getInstance().init(this)

        IpaynowPlugin.getInstance().setCallResultReceiver(object : ReceivePayResult {
            override fun onIpaynowTransResult(responseParams: ResponseParams) {

            }
        })
    }

    protected fun setupWebView(webView: WebView) {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // Page script reaches the bridge as the global YYKit. It is attached before loadUrl in
        // onCreate, so the first page already sees it.
        webView.addJavascriptInterface(KYWebKitImpl(), "YYKit")
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = false
        webSettings.setAppCacheEnabled(true)
        webSettings.allowFileAccess = true
        webSettings.setSupportZoom(false)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT //缓存模式
        // This charset applies only when a page does not declare its own.
        webSettings.defaultTextEncodingName = "gbk"
        webView.requestFocus()

        // Progress and title events are forwarded to the protected hooks below.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                updateProgress(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                updateTitle(view, title)
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                handlePageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
                super.onPageStarted(view, url, bitmap)
                handlePageStarted(view, url, bitmap)
            }

            // Returning false lets the WebView load the URL itself; handleUrlOverride decides.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrlOverride(view, url)
            }
        }

        // 以下代码可以让WebView支持下载功能
        webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            // A download is handed to whichever app handles ACTION_VIEW for that URL. If no app
            // can, the exception is printed and the download is dropped.
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = uri
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    protected fun updateProgress(view: WebView, newProgress: Int) {
        // The bar is looked up by id on every progress event; nothing caches it.
        findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
    }

    protected fun updateTitle(view: WebView, title: String?) {
        // A null or empty title leaves the previous text in textView2.
        if(!title.isNullOrEmpty()){
            findViewById<TextView>(R.id.textView2).text = title
        }
    }

    protected fun handlePageFinished(view: WebView, url: String) {
        // Hides the bar and fills it to 100; handlePageStarted shows it again from 0 on the next
        // load.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).progress = 100
    }

    protected fun handlePageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).progress = 0
    }

    /**
     * Keeps a link in this view only if it is http or https and its host equals the host of the
     * "url" extra. A tel: link fails the scheme test and opens outside. If the extra is missing,
     * its host is null, so every web link with a host also opens outside.
     */
    protected fun handleUrlOverride(view: WebView, url: String): Boolean {
        var has = false
        // Only the opened page's site stays in this view, where the YYKit bridge is attached.
        if (!url.startsWith("http:") && !url.startsWith("https:")
                || Uri.parse(url).host != Uri.parse(intent.getStringExtra("url") ?: "").host) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Returns true even when no outside activity could be started, so the WebView never
            // loads that link itself.
            has = true
        }

        return has
    }

    override fun finish() {
        super.finish()
        // Passing 0 and 0 removes the transition animation on every path that closes the screen:
        // the close button, the bridge and the back key.
        this.overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        val webView = findViewById<ChromiumView>(R.id.webView)
        // Back first steps through the page history and closes the activity only when there is
        // none left.
        if(webView != null && webView.canGoBack()){
            webView.goBack()
        }else{
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The payment plugin is registered before the layout is set or any page is loaded.
        registPayPlugin()

        setContentView(R.layout.act_notify)
        StatusBarCompat.createStatusBar(this)
        // The same view id is looked up as WebView for setup and as ChromiumView for loading, so
        // setup must run before loadUrl.
        setupWebView(findViewById<WebView>(R.id.webView))
        findViewById<ChromiumView>(R.id.webView).loadUrl(intent.getStringExtra("url"))

        // The close button ends the activity directly, without going through the bridge.
        findViewById<ImageView>(R.id.closePay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        try {
            // Timers are paused while the activity is not in the foreground and resumed in
            // onResume. Any exception from the lookup or the call is printed and ignored.
            findViewById<ChromiumView>(R.id.webView).pauseTimers()
        } catch(e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            findViewById<ChromiumView>(R.id.webView).resumeTimers()
        } catch(e: Exception) {
            e.printStackTrace()
        }

    }
}
