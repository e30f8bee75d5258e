package com.dralavia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;

import observer.ObserverHub;
import app.net.NetLog;
import app.ui.EventRouter;

/**
 * Receives FCM push messages and forwards them to the app.
 */
public class FirebaseMessageReceiveService extends FirebaseMessagingService {
    /**
     * The tag takes the base class's simple name, so these log lines carry
     * FirebaseMessagingService as their tag.
     */
    private final static String TAG = FirebaseMessagingService.class.getSimpleName();

    /**
     * 接收推播訊息+自訂義傳遞參數 Function
     * @param message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The payload is logged only when NetLog.level is above zero, and then every data value
        // is written out.
        if (NetLog.level > 0) {
            Log.d(TAG, " ## onMessageReceived = " + message.getFrom());

            for (String key : message.getData()
                    .keySet()) {
                Log.e(TAG, " ## fcm data:" + message.getData()
                        .get(key));
            }
        }

        // A key missing from the data map gives null, and that null is stored in the bundle
        // unchanged.
        String strMsgID    = message.getData()
                .get("msgid");
        String strMessage  = message.getData()
                .get("message");
        String strMsgType  = message.getData()
                .get("msgtype");
        String strStkid    = message.getData()
                .get("stkid");
        String strCtime    = message.getData()
                .get("ctime");
        String strTime     = message.getData()
                .get("time");
        String flagLogin   = message.getData()
                .get("login");

        // A missing "login" key counts as "Y". Any other value gives LOGIN false.
        if (flagLogin == null) {
            flagLogin = "Y";
        }

        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_TYPE", "MAIL");
        bundle.putString("SN", strMsgID);
        bundle.putString("ITEM_CODE", strStkid);
        bundle.putString("MESSAGE", strMessage);
        bundle.putString("TYPE", strMsgType);
        bundle.putString("DATE", strCtime);
        Boolean loginFlag = false;

        if (flagLogin.equals("Y")) {
            loginFlag = true;
        }
        bundle.putBoolean("LOGIN", loginFlag);
        // A rejected message is dropped. Otherwise it goes to NOTIFICATION_RECEIVER observers,
        // tagged CheckCustomList, when observers exist and custom lists are enabled. If not, it
        // opens MyDrateto.
        if (EventRouter.shouldHandle(this, bundle)) {
            if (ObserverHub.observerBus.getObserverCount(EnumSet.ObserverType.NOTIFICATION_RECEIVER) != 0
                    && AppConfig.customListEnabled) {
                bundle.putString("EventType", "CheckCustomList");
                ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_RECEIVER, bundle, null);
            } else {
                EventRouter.startTargetActivity(this, new Intent(this, MyDrateto.class), bundle);
            }
        }
    }

    /**
     * This only delegates to the superclass.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
