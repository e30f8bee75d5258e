/*
 * Hosts a WebView form whose page talks back to the fragment. In onViewCreated, one base address
 * is picked at random from the comma-separated "qac" preference and the form path is appended.
 * When each page finishes loading, nine URL-encoded values are injected through setPreFormData.
 * The page calls notify with query-string text, which is parsed into params and dispatched as a
 * "back" or "openNewPage" command. webView must be set in onCreateView before onViewCreated loads
 * it, and onDestroy tears it down.
 */
package com.drateto.function.kotlin.subbrokerage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.lifecycleScope

import com.drateto.function.BaseFragment
import com.drateto.function.IdRes
import com.drateto.function.LayoutIds
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.DeviceInfo

import kotlinx.coroutines.launch

import java.net.URLDecoder
import java.net.URLEncoder

import kotlin.random.Random

import action.ActionHub

import storage.PreferenceStore

open class SubBrokerageOrder: BaseFragment() {
    protected lateinit var webView: WebView
    /**
     * Keys accumulate across notify calls; only "cmd" is cleared each time, so other values from
     * earlier calls stay readable.
     */
    protected val params = Bundle()
    private lateinit var layout: View

    override fun isFeatureEnabled(): Boolean {
        return false
    }

    /**
     * Reachable from page scripts as external.notify, and may be called off the main thread, so UI
     * work is launched on the view lifecycle scope.
     */
    @JavascriptInterface
    fun notify(args: String?) {
        if (args == null) return
        // Without this, a later call lacking "cmd" would repeat the previous command.
        params.remove("cmd")
        val vals = args.split("&")
        for (kvStr in vals) {
            // Example: "cmd=back&flag" stores cmd="back" and flag=""; for "a=b=c" only "b" is kept
            // under "a".
            val kv = kvStr.split("=")
            if (kv.size > 1) {
                params.putString(kv[0], kv[1])
            } else {
                params.putString(kv[0], "")
            }
        }
        val cmd = params.getString("cmd", "")
        if (cmd == "back") {
            viewLifecycleOwner.lifecycleScope.launch {
                goBack()
            }
            return
        } else if (cmd == "openNewPage") {
            viewLifecycleOwner.lifecycleScope.launch {
                // The URL arrives percent-encoded, because a raw "&" or "=" would be split by the
                // parsing above.
                val uri = Uri.parse(URLDecoder.decode(params.getString("url")))
                val it = Intent(Intent.ACTION_VIEW, uri)
                it.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector leaves an implicit VIEW intent, so the system
                // resolves it to a browsable handler.
                it.component = null
                it.selector = null
                hostActivity.startActivity(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layout = LayoutInflater.from(hostActivity).inflate(
            LayoutIds.fragment_sub_brokerage_order,
            container, false
            )

        webView = layout.findViewById(IdRes.webView)
        webView.addJavascriptInterface(this, "external")
        // Each view creation starts with an empty cache and history.
        webView.clearCache(true)
        webView.clearHistory()
        with(webView.getSettings()) {

            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This runs after every finished page load, so the values are re-sent on each
                // navigation.
                val selectedBroker = ActionHub.orders.getSelectedBroker(2)
                val sub_is_online = if(ActionHub.orders.isOnline(2)) "Y" else "N"

                // Each value is URL-encoded, so a quote inside a value becomes %27 and cannot end
                // the JS string literal. The order of the nine values is the argument order passed
                // to setPreFormData.
                val js = String.format(
                    "'%s','%s','%s','%s','%s','%s','%s','%s','%s'",
                    URLEncoder.encode(AppConfig.tid),
                    URLEncoder.encode(AppConfig.cgid),
                    URLEncoder.encode(selectedBroker ?: ""),
                    URLEncoder.encode(DeviceInfo.clientId),
                    URLEncoder.encode("GPHONE"),
                    URLEncoder.encode(Build.VERSION.SDK_INT.toString()), // Operation system.
                    URLEncoder.encode(DeviceInfo.langCode),
                    URLEncoder.encode(sub_is_online),
                    URLEncoder.encode(dataBundle.getString("wvprops", ""))
                )

                view?.loadUrl("javascript:setPreFormData($js)")
            }
        }

        // The view is complete at this point, so any progress dialog shown for the transition is
        // dismissed.
        loadingIndicator.dismissProgressDialog()
        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            // The WebView is detached from its parent before it is cleared and destroyed.
            if (layout is ViewGroup) {
                (layout as ViewGroup?)!!.removeView(webView)
            }
            webView.removeAllViews()
            webView.clearHistory()
            webView.clearCache(true)
            webView.destroy()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?):Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Hides a progress dialog still showing when the fragment returns to the foreground.
        if (getProgressDialog().isShowing) {
            getProgressDialog().hide()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pref = PreferenceStore(context)
        pref.load()
        if (pref.contains("qac")) {
            val qac = pref.getString("qac", "")
            val arr = qac.split(",")
            if (arr.isNotEmpty()) {
                val choice = Random.nextInt(0, arr.size)
                webView.loadUrl(arr[choice] + "public/v1/uss/form")
            }
        }
    }

    /**
     * With an empty back stack there is nothing to pop, so navigation goes to "Menu" with
     * Back=false.
     */
    fun goBack() {
        if (parentFragmentManager.backStackEntryCount == 0) {
            // check is need go to menu.
            val bundle = Bundle()
            bundle.putBoolean("Back", false)
            changeFragment("Menu", bundle)
        } else {
            parentFragmentManager.popBackStack()
        }
    }
}
