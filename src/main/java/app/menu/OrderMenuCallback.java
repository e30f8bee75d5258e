/*
 * Declares what an activity supplies to the order menu and the trade login: handling of menu
 * choices, its own login dialog or view, certificate-order callbacks, trade-library events and the
 * login action.
 */
package app.menu;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.SessionInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginScreen;
import com.drateto.securities.phone.login.LoginView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;

import event.ActionEvent;

/** An activity that takes part in the order menu and the trade login. */
public interface OrderMenuCallback {

    /** Returns true when the activity took the order-menu choice itself. */
    boolean onOrderItemSelected(Activity activity, String item, int position, Bundle bundle);

    boolean hasCustomLogin();

    boolean hasFunction(String function);

    Bundle getFunctionConfig(String function);

    void showLogin();

    Dialog getLoginDialog();

    void showMenuMessage(String message);

    /**
     * Receives the login helper, the screen to show, a notification target and the login and
     * session info, and returns the dialog to use.
     */
    TPLoginDialog createLoginDialog(ITPLoginHelper helper, LoginScreen screen,
            ITPNotification notification, TPLoginInfo loginInfo, SessionInfo sessionInfo);

    /**
     * Like createLoginDialog, but it returns a view and also receives the user info, with no
     * screen or notification.
     */
    LoginView createLoginView(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo userInfo,
            SessionInfo sessionInfo);

    ICAOrder.CaOrderCallback getCaOrderCallback();

    ICAOrder.CaOrderCallbackHolder getCaOrderCallbackHolder();

    /** An event of the trade library. */
    void onEvent(ActionEvent event);

    TPLoginAction getLoginAction();
}
