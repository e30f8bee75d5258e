/*
 * Declares, with no bodies, defaults or constants, a set of operations that an implementing class
 * must supply in full. Its signatures span Android UI types (Context, Activity, Dialog,
 * DialogInterface listeners, Message), login and session values, and certificate checks using
 * ICAOrder, ICACallBack and the cert library's CaOrderParams and CertificateStatus. They also
 * cover telegram sending through TelegramCallback and TPTelegramData. Because it extends
 * Serializable, an implementation can be handed on as a Serializable value, for example in an
 * Intent extra.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import androidx.annotation.NonNull;

import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.FingerprintHelper;
import com.drateto.securities.tpparser.TPTelegramData;

import java.io.Serializable;

import cert.CaOrderParams;
import cert.CertificateStatus;

/**
 * An implementation that is actually serialized needs every non-transient field to be
 * serializable. A Context received through attachContext, or a held Activity or Dialog, would have
 * to be kept out of serialized state.
 */
public interface ITPLoginHelper extends Serializable {

    String getUserId();

    void startLogin();

    void updateBranchState();

    /**
     * The payload is typed only as Object, so its real type depends on what the caller passes with
     * the given ICAOrder.Status.
     */
    boolean onOrderStatus(ICAOrder.Status status, Object object);

    /**
     * Takes an android.os.Message plus an extra Object and reports a boolean; it uses the same
     * Message type that sendMessage accepts.
     */
    boolean handleResponse(Message message, Object object);

    boolean isBusy();

    void onLoginSuccess();

    void onLogout();

    void showProgress();

    void hideProgress();

    Dialog getDialog();

    void showToast(String message);

    void onError(String message);

    long getServerTime();

    void onInfo(String message);

    ICAOrder.CaOrderCallbackHolder getOrderResult();

    ICAOrder.CaOrderCallback getOrder();

    void setCaOrder(boolean isCaOrder);

    /**
     * Builds the login view from the login info, user info and fingerprint helper passed in.
     */
    LoginView createLoginResult(TPLoginInfo info, UserInfo result, FingerprintHelper fingerprint);

    boolean checkPermission(String key);

    void notifyStatus(int outcome, TPLoginAction.Status status, Object data);

    void attachContext(Context context);

    Activity getActivity();

    void reset();

    void dismissDialog();

    void release();

    void setForgetKey(boolean isForgetKey);

    void setCallback(TPLogin.ConnectCallback caller);

    void getCA(String id, String pw, String key, String pid);

    /**
     * Takes a String array, the same shape as the permissions field that AgreeAuthorityActivity
     * requests at creation.
     */
    void setPermissions(String[] items);

    void setSend6204(boolean isSend6204);

    CertificateStatus getCertificateInfo();

    void saveProperty(String key, String value);

    Object getSessionData();

    void setSessionData(Object item);

    String getToken();

    /**
     * Shows the message; the token "DIALOG_EXIT" makes it a dialog that exits the app.
     */
    void setToken(String token, String message);

    void setLoginName(String account);

    void setServerList(String[] servers);

    void onUserInfo(UserInfo user);

    boolean isRunning();

    void startLoginScreen(String screen, LoginScreen screenObject, String[] parameter);

    boolean onLoginCallback(@NonNull Context context, TPLoginCallback caller);

    void setServerIp(String server, String ip);

    void showProtectVersion();

    void startLoginFlow(String param, TPLogin.ResultCallback callback);

    void showMessageDialog(String message, DialogInterface.OnDismissListener onDismissListener);

    int getTextSize(String key);

    void setErrorLabel(String error);

    boolean isCertificateValid();

    boolean processTelegram(TPTelegramData tpTelegramData);

    int getIconWidth(String key);

    void setAppVersion(String appVersion);

    void checkCertificate(boolean enabled);

    /**
     * Combines user info, cert-library order parameters, the CA type, a password and an int
     * command into one boolean result.
     */
    boolean verifyCertificate(UserInfo user, CaOrderParams param, ICACallBack.CAType caType, String password, int command);

    void openSession(LoginScreen screen, String position);

    /**
     * Opens the custom login screen when the app has one; returns whether it did.
     */
    boolean registerNotification(int pages, ITPNotification tpNotification, FingerprintHelper fingerprint);

    void exit();

    TPLoginDialog createLoginDialog(LoginScreen screen, ITPNotification callback, FingerprintHelper fingerprint);

    Object getPropertyArray(String tag);

    boolean isInitialized();

    boolean isConnected();

    void setAutoLogin(boolean item);

    void showMenuMessage(String message);

    void setPinCode(String item);

    /**
     * Both sendRequest and sendTelegram take a TelegramCallback first. sendTelegram takes an int
     * type and three String identifiers instead of a single payload.
     */
    void sendRequest(TelegramCallback callback, String payload);

    void sendLoginRequest(String userId, String eccode, String pwd);

    void logout();

    void sendMessage(Message msg);

    void showLoading(String message);

    void resetLogin();

    TPLoginAction loginAction();

    void sendTelegram(TelegramCallback callback, int type, String gsn, String gstks, String tpid);

    void loadWebView(String content);

    int getResourceId(int id);

    boolean sendSecuritiesLoginTelegram();

}
