/*
 * Shows a two-page image hint screen for customizing the home page under a custom action bar.
 * onCreateView first installs the action bar view, which holds a back button labelled from
 * properties and a fixed title, and dismisses any progress dialog. It then inflates the content
 * layout and fills its ViewPager with one full-size ImageView per hint drawable. Both the back
 * button and the hardware back key pop the parent fragment manager's back stack.
 */
package app.homepage

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.viewpager.widget.PagerAdapter

import com.drateto.function.BaseFragment
import com.drateto.widget.DratetoTextView
import com.drateto.widget.DratetoViewPager
import com.dralavia.R

import theme.ThemeColors2

import app.util.DisplayUtil
import app.util.SkinUtility

class ModeSwitchFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, controller: ViewGroup?, savedInstanceState: Bundle?): View? {
        val actionView = inflater.inflate(R.layout.actionbar_mode, controller, false)
        //  Back
        val left = actionView.findViewById<TextView>(R.id.actionbar_left)
        left.visibility = View.VISIBLE
        // dpToPx already returns pixels, so the size is set in PX units to avoid scaling it a
        // second time.
        left.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 16))
        left.setTextColor(SkinUtility.getSkinColor(ThemeColors2.actionBarTextColor))
        // The label falls back to an empty string when the CONFIRM property is absent.
        left.text = properties.getProperty("CONFIRM", "")
        val imgdrawableBack = mContext.resources.getDrawable(R.drawable.stockinfo_back_btn)
        // setCompoundDrawables draws with the drawable's current bounds, so they are set
        // explicitly to a 25dp square; left at their default of zero, the icon would not show.
        imgdrawableBack.setBounds(0, 0, DisplayUtil.dpToPx(mContext, 25).toInt(), DisplayUtil.dpToPx(mContext, 25).toInt())
        left.setCompoundDrawables(imgdrawableBack, null, null, null)
        left.setOnClickListener { view -> goBack(view) }

        val title = actionView.findViewById<DratetoTextView>(R.id.actionbar_title)
        title.setTextSize(DisplayUtil.dpToPx(mContext, 20))
        title.setGravity(Gravity.CENTER)

        title.setText("自訂首頁")

        // With DISPLAY_SHOW_CUSTOM as the only option, the title, home and logo are hidden and
        // only actionView is shown.
        getActionBarCompat().displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        getActionBarCompat().setCustomView(actionView)
        loadingIndicator.dismissProgressDialog()

        val view =
            inflater.inflate(R.layout.fragment_stock_detail_mode_switch, controller, false)
        view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.backgroundColor))
        val mViewPager = view.findViewById<DratetoViewPager>(R.id.viewpager)

        val views = ArrayList<View>()
        val drawables = intArrayOf(
            R.drawable.menu2x6_hint_page1, R.drawable.menu2x6_hint_page2
        )
        // Each image is stretched to fill its page; these views are built once here and reused by
        // the adapter for every page visit.
        for (drawable in drawables) {
            val imageView = ImageView(mContext)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(drawable)
            imageView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            views.add(imageView)
        }

        val spaceLayout = view.findViewById<LinearLayout>(R.id.space_layout)
        spaceLayout.visibility = View.VISIBLE
        // Both Space views share weight 1, so they split the leftover width evenly and the 1dp by
        // 40dp divider between them ends up horizontally centered.
        val space = LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f
        )
        val line = LinearLayout.LayoutParams(
            DisplayUtil.dpToPx(mContext, 1).toInt(), DisplayUtil.dpToPx(mContext, 40).toInt()
        )
        line.gravity = Gravity.CENTER_VERTICAL

        spaceLayout.addView(Space(mContext), space)
        val v = View(mContext)
        // The ARGB literal exceeds Int.MAX_VALUE, so Kotlin types it as Long, and toInt() is
        // needed to pass it as a color int.
        v.setBackgroundColor(0xff777e81.toInt())
        spaceLayout.addView(v, line)
        spaceLayout.addView(Space(mContext), space)

        mViewPager.adapter = ImagePagerAdapter(views)
        // Only the pager and the spacer row are shown; the tab strip in the same layout stays
        // hidden.
        view.findViewById<View>(R.id.tabsLayout).visibility = View.GONE
        mViewPager.currentItem = 0

        return view
    }

    private fun goBack(v: View) {
        parentFragmentManager.popBackStack()
    }

    @Suppress("NullableProblems")
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            parentFragmentManager.popBackStack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    @Suppress("NullableProblems")
    private inner class ImagePagerAdapter(private val mListViews: ArrayList<View>) :
        PagerAdapter() {

        override fun getCount(): Int {
            return mListViews.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(mListViews[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mListViews[position], 0)
            return mListViews[position]
        }

        /**
         * Pages carry no titles.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }
    }
}
