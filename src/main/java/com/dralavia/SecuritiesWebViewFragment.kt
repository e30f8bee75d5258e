/*
 * Web view fragment that hides the action bar, does nothing in handleBackPressed, and steps back
 * through web history before dismissing the dialog fragment it was given. Its url and title arrive
 * through onActivityResult with request code 200, which the pager adapter calls directly before
 * the fragment is shown; onCreateView then strips a "free;" marker and sets freeUrl.
 */
package com.dralavia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.drateto.function.WebViewFragment
import com.drateto.loginflow.FlowManager

class SecuritiesWebViewFragment(private val fragment: DialogFragment? = null) : WebViewFragment() {
    override fun handleBackPressed() {
    }

    override fun navigateBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // If the flow manager is in state 3 it is moved to state 1 before the dialog fragment
            // is closed.
            if (FlowManager.getInstance().hasState(3)) {
                FlowManager.getInstance().setState(1)
            }

            // With no dialog fragment given, nothing is dismissed and the view stays open.
            fragment?.dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // URLs of five characters or fewer are left unchanged; otherwise everything up to and
        // including the first "free;" is removed, so "xfree;page" becomes "page".
        if (url.length > 5) {
            if (url.indexOf("free;") > -1) {
                url = url.substring(url.indexOf("free;") + "free;".length)
                freeUrl = true
            }
        }

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        findActionBar().hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 200 sets url and title; a null intent sets both to null.
        if (requestCode == 200) {
            url = data?.getStringExtra("url")
            title = data?.getStringExtra("title")
        }
    }
}
