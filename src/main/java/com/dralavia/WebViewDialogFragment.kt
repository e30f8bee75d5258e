/*
 * Full-screen dialog fragment with a title bar holding a back button above a ViewPager2 that hosts
 * a SecuritiesWebViewFragment. The url and title come from the arguments bundle in onCreate; the
 * pager adapter creates the web fragment, passes them in through its onActivityResult with code
 * 200, and keeps that instance in webFragment. The back action with id 1 forwards to the
 * fragment's navigateBack, which goes back in web history or dismisses the dialog fragment given
 * to setDialogFragment.
 */
package com.dralavia

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import titlebar.TitleBar
import titlebar.TitleBarAction

class WebViewDialogFragment : DialogFragment(), TitleBarAction.OnActionListener {
    // WebView
    private var url: String = ""
    private var title: String = ""
    /**
     * Each createFragment call overwrites this, so the back action always goes to the most
     * recently created page.
     */
    var webFragment: Fragment? = null

    // Dialog
    private var parentDialog: DialogFragment? = null

    fun setDialogFragment(dialogFragment: DialogFragment) {
        parentDialog = dialogFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window: Window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The style is set before super.onCreate, because the dialog is created from it
        // afterwards.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        // arguments
        if (arguments != null) {
            // A missing key gives null, and null.toString() yields the text "null", not an empty
            // string.
            url = requireArguments().getString("url").toString()
            title = requireArguments().getString("title").toString()
        }
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, which is why the lint warning is suppressed.
        val linearLayout = inflater.inflate(R.layout.securities_webview_center_layout, null)

        // create top toolbar
        val topBar = linearLayout.findViewById<ViewGroup>(R.id.topbar)
        val layout = createBackDialog(title)
        topBar.addView(layout.getView(), layout.getLayoutParams())

        // set up pager
        val viewPager = linearLayout.findViewById<ViewPager2>(R.id.viewpager)
        setupPager(viewPager)
        return linearLayout
    }

    private fun createBackDialog(title: String?): TitleBar {
        // creating back button & title
        val builder = TitleBar.Builder(activity)
        builder.setTitle(title)
            .setOnActionListener(this)
            .addButton(1, "返回")
        return builder.create()
    }

    private fun setupPager(viewPager: ViewPager2?) {
        val pagerAdapter: FragmentStateAdapter = WebViewPagerAdapter(requireActivity())
        viewPager?.adapter = pagerAdapter
        // Swiping is turned off, so the user cannot move between the pages.
        viewPager?.isUserInputEnabled = false
    }

    override fun onAction(v: View?, type: Int) {
        when (type) {
            1 -> if (webFragment != null) {
                (webFragment as SecuritiesWebViewFragment).navigateBack()
            }
        }
    }

    inner class WebViewPagerAdapter(private val activity: FragmentActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            // Two pages are reported; each loads the same url and title.
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            // parentDialog is passed on so navigateBack can dismiss it; it is null unless
            // setDialogFragment was called first.
            webFragment = SecuritiesWebViewFragment(parentDialog)
            val intent = Intent()
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            (webFragment as SecuritiesWebViewFragment).onActivityResult(
                200,
                Activity.RESULT_CANCELED,
                intent
            )
            return webFragment!!
        }
    }
}
