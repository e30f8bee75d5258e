/*
 * Adds an action-bar button that switches the home screen to the 2×6 menu. hideActionBarView makes
 * the button visible, labels it with a looked-up message (falling back to "自訂首頁") and routes
 * clicks to onEditButtonClick. The handler sets the mode flag in PreferenceStore. It then installs
 * TwoBySixMenuFragment, or pops the back stack when a fragment with that tag already exists.
 */
package app.homepage

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ui.Analytics
import com.drateto.function.Menu
import com.drateto.securities.`object`.ACCInfo
import com.drateto.variable.`object`.EnumSet.EventType
import com.drateto.widget.DratetoActionBarButton
import com.dralavia.R
import storage.PreferenceStore

class HomeEditMenu : Menu() {
    private fun onEditButtonClick(v: View?) {
        // Clicks do nothing while the menu is not active.
        if (!isActive) {
            return
        }
        
        val prefs = PreferenceStore(menuActivity)
        prefs.load()
        prefs.putBoolean("IS_2X6MENU_MODE", true)

        val backStackCount = (menuActivity as FragmentActivity).getSupportFragmentManager().getBackStackEntryCount()
        val fragmentManager = (menuActivity as FragmentActivity).getFragmentManager()!!
        val eventType = EventType.MENU
        // The lookup goes through the framework fragment manager, using the same tag the replace
        // below gives the new fragment.
        val existingFragment = fragmentManager.findFragmentByTag(eventType.name)

        if (existingFragment == null) {
            // Clears the support back stack first, so the new fragment becomes the root.
            if (backStackCount > 0) {
                (menuActivity as FragmentActivity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            val fragmentTransaction = (menuActivity as FragmentActivity).getSupportFragmentManager().beginTransaction()
            fragmentTransaction.replace(R.id.content_frame, TwoBySixMenuFragment(), eventType.name)
            Analytics.getInstance().reset()
            Analytics.getInstance().clearPages()
            Analytics.getInstance().setCurrentPage("Menu")
            // The new fragment is not added to the back stack, and commitAllowingStateLoss lets
            // the commit go ahead even after the activity state is saved.
            fragmentTransaction.disallowAddToBackStack()
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            // An IllegalStateException from the pop is caught, and the handler then returns
            // without further action.
            try {
                (menuActivity as FragmentActivity).getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (e: IllegalStateException) {
                e.getStackTrace()
            }
        }
    }

    protected override fun hideActionBarView(resId: Int) {
        val actionBarButton = actionBarView.findViewById<DratetoActionBarButton>(resId)
        actionBarButton.setVisibility(View.VISIBLE)
        actionBarButton.setText(
            ACCInfo.getMessage(
                "CHANGE_MENU2X6_btn",
                "自訂首頁"
            )
        )
        actionBarButton.setBackgroundResource(R.drawable.white_frame)
        actionBarButton.setOnClickListener(View.OnClickListener { view: View? ->
            this.onEditButtonClick(
                view
            )
        })
    }
}
