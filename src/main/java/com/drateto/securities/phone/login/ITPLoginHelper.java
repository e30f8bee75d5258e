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
import com.drateto.securities.object.SessionInfo;
import com.drateto.securities.tpparser.TPTelegramData;

import java.io.Serializable;

/**
 * Contract for the object that drives login, its progress and dialogs, certificate orders and
 * session state. Because it extends Serializable, Java serialization of an implementation succeeds
 * only if all its non-transient fields are serializable.
 */
public interface ITPLoginHelper extends Serializable {

    /**
     * Takes a non-null Context plus the login configuration and reports through the boolean
     * whether setup succeeded.
     */
    boolean initialize(@NonNull Context context, LoginConfig config);

    void startLogin();

    void cancelLogin();

    boolean onOrderStatus(ICAOrder.Status status, Object object);

    boolean handleResponse(Message message, Object object);

    boolean isBusy();

    void onLoginSuccess();

    void onLogout();

    void showProgress();

    void hideProgress();

    Dialog getDialog();

    void showToast(String message);

    void onError(String message);

    void onWarning(String message);

    void onInfo(String message);

    ICAOrder.CaOrderCallbackHolder getOrderResult();

    ICAOrder.CaOrderCallback getOrder();

    TPLoginAction getLoginAction();

    /**
     * Builds a LoginResult from the login info, user info and session info passed in.
     */
    LoginResult createLoginResult(TPLoginInfo vo, UserInfo userInfo, SessionInfo sessionInfo);

    boolean checkPermission(String key);

    void notifyStatus(int outcome, TPLoginAction.Status status, Object data);

    void attachContext(Context context);

    Activity getActivity();

    void reset();

    void close();

    void release();

    Object loadSetting(String key);

    void setCallback(TPLogin.LoginResultListener listener);

    void setLoginListener(String key, TPLogin.LoginRequestListener listener);

    void setPermissions(String[] items);

    void setHost(String host);

    void retryLogin();

    void updateLoginInfo(String item1, String item2);

    Object getSessionData();

    void setSessionData(Object item);

    String getToken();

    /**
     * Receives both the new token and the previous one.
     */
    void setToken(String token, String oldToken);

    void setLoginName(String account);

    void saveCredentials(String account, String pwd);

    void setLoggedIn(boolean loggedIn);

    boolean isRunning();

    void showError(String error);

    /**
     * Starts a server connection keyed by key and reports progress to the given LoginNotifier.
     */
    void connectServer(String key, LoginNotifier listener, String[] items);

    boolean isLoggedIn();

    int convertCode(int item);

    int parseResult(String result);

    void showMessageDialog(String message, DialogInterface.OnDismissListener onDismissListener);

    void setCertificateEnabled(boolean state);

    long getLastActiveTime();

    boolean isCertificateValid();

    boolean processTelegram(TPTelegramData tpTelegramData);

    int getErrorCode(String errorCode);

    void setAppVersion(String appVersion);

    void setBiometricEnabled(boolean enabled);

    boolean verifyCertificate(UserInfo userInfo, cert.CaOrderParams caOrderParams, ICACallBack.CAType cAType, String sendData, int requestCode);

    void openSession(LoginNotifier loginNotifier, String key);

    /**
     * Registration uses the device count together with the session info.
     */
    boolean registerNotification(int deviceCount, ITPNotification itpNotification, SessionInfo sessionInfo);

    void setUserInfo(UserInfo userInfo);

    TPLoginDialog createLoginDialog(LoginNotifier svrNotifier, ITPNotification loginNotifier, SessionInfo loginData);

    void setDebugMode(boolean debugMode);

    boolean isInitialized();

    boolean isConnected();

    void setAutoLogin(boolean item);

    void requestPermissions(String[] item);

    void setPinCode(String item);

    void sendRequest(LoginRequest item1, String item2);

    void sendLoginRequest(String userId, String eccode, String pwd);

    void logout();

    void sendMessage(Message msg);

    String getAccountNo();

    void setServerAddress(String item);

    void onLoginStart();

    void sendTelegram(LoginRequest loginRequest, int code, String type, String number, String keyword);

    void updateLoginData(String item1, String item2, String item3, String item4);

    cert.CaOrderData getCaOrderData();

    void refresh();

}
