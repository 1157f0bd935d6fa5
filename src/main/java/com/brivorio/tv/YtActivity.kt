/*
 * Shows the page named by the "url" intent extra in a black, full-screen WebView that keeps the
 * screen on and hides the system bars. Every navigation passes through handle(). Other hosts and
 * embed pages load in place, while other YouTube links are sent out through external intents. The
 * chrome client and onKeyDown share custom and customCb: a full-screen video view is laid over the
 * WebView, and Back removes it before the activity can finish. The WebView pauses and resumes with
 * the activity, and in onDestroy it is blanked and then destroyed.
 */
package com.brivorio.tv

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

/**
 * Full-screen WebView for YouTube pages; watch links are handed to the
 * YouTube app, and the Back key leaves custom (full-screen video) view first.
 */
class YtActivity : Activity() {

    private lateinit var web: WebView
    private lateinit var root: FrameLayout
    /**
     * This is non-null exactly while a full-screen video view is showing, and onKeyDown tests it
     * to decide what Back does.
     */
    private var custom: View? = null
    private var customCb: WebChromeClient.CustomViewCallback? = null

    private val chrome = object : WebChromeClient() {
        override fun onShowCustomView(v: View, cb: CustomViewCallback) {
            custom = v; customCb = cb
            // The view is added after the WebView in the same FrameLayout, so it draws on top of
            // the WebView.
            root.addView(v, FrameLayout.LayoutParams(MATCH, MATCH))
        }
        override fun onHideCustomView() {
            custom?.let { root.removeView(it) }
            custom = null
            // The page is told after the view is removed so it can leave full-screen mode. Nulling
            // the callback makes a second hide call do nothing.
            customCb?.onCustomViewHidden(); customCb = null
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        web = WebView(this).apply {
            setBackgroundColor(Color.BLACK)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // This lets video start without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            isFocusable = true; isFocusableInTouchMode = true
            webViewClient = object : WebViewClient() {
                // handle returns true to cancel the load and false to let the WebView load the
                // page. Both overloads route to it: newer Android passes a request, older Android
                // passes a string.
                override fun shouldOverrideUrlLoading(view: WebView, req: WebResourceRequest) = handle(req.url)
                @Deprecated("old Android")
                override fun shouldOverrideUrlLoading(view: WebView, url: String) = handle(Uri.parse(url))
            }
            webChromeClient = chrome
        }
        root.addView(web, FrameLayout.LayoutParams(MATCH, MATCH))
        setContentView(root)
        // Immersive full screen: hide navigation and status bars.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
             View.SYSTEM_UI_FLAG_FULLSCREEN or
             View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        val url = intent.getStringExtra("url")
        // With no extra there is nothing to show, so the activity returns before any load.
        if (url == null) { finish(); return }
        web.loadUrl(url)
        // Focus on the WebView lets D-pad keys reach the page.
        web.requestFocus()
    }

    /** Sends YouTube watch links to the YouTube app; everything else stays in the WebView. */
    private fun handle(u: Uri): Boolean {
        val host = u.host ?: ""
        // Our own site stays in the WebView.
        if (host.endsWith("saidahlive.com") || u.toString().startsWith("https://iptv.saidahlive.com")) return false
        // Only hosts containing youtube.com or youtu.be go further, including any subdomain. All
        // other hosts load normally.
        if (!(host.contains("youtube.com") || host.contains("youtu.be"))) return false
        // Only intercept direct watch/app links; never the embed iframe itself.
        val path = u.path ?: ""
        if (path.startsWith("/embed")) return false
        val vid = u.getQueryParameter("v")
        // For example, watch?v=abc yields vnd.youtube:abc, which is tried first. youtu.be short
        // links carry no v parameter, so only the plain VIEW intent for the link is tried.
        val native = if (vid != null) Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$vid")) else null
        for (i in listOfNotNull(native, Intent(Intent.ACTION_VIEW, u))) {
            // The first intent that starts wins. If one throws, for instance because no activity
            // handles it, the next is tried.
            try { startActivity(i); return true } catch (_: Exception) {}
        }
        Toast.makeText(this, "Install the YouTube app to watch this station.", Toast.LENGTH_LONG).show()
        // This returns true even when nothing launched, so the WebView never opens the page
        // itself.
        return true
    }

    override fun onKeyDown(code: Int, e: KeyEvent): Boolean {
        if (code == KeyEvent.KEYCODE_BACK) {
            // Back during video only leaves full screen. Otherwise it finishes the activity and
            // never steps back through WebView history.
            if (custom != null) { chrome.onHideCustomView(); return true }
            finish(); return true
        }
        return super.onKeyDown(code, e)
    }

    override fun onPause() { super.onPause(); web.onPause() }
    override fun onResume() { super.onResume(); web.onResume() }
    override fun onDestroy() {
        // The WebView loads a blank page before it is destroyed so playback stops. Any failure is
        // ignored so super.onDestroy still runs.
        try { web.loadUrl("about:blank"); web.destroy() } catch (_: Exception) {}
        super.onDestroy()
    }
}
