package com.dralavia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;

import observer.ObserverHub;
import app.ui.EventRouter;
import app.util.PrefUtil;

/**
 * This builds the same bundle and follows the same routing as FirebaseMessageReceiveService, but
 * for messages delivered through GCM.
 */
public class GCMIntentService extends GCMBaseIntentService {
    public GCMIntentService() {
        // Both sender ids are passed to the GCM base service.
        super(ObserverHub.senderId1, ObserverHub.senderId2);
    }

    /**
     * Stores the given registration id and marks it as changed when it differs from the saved one.
     * @param context application's context.
     * @param registrationId the registration id.
     */
    @Override
    public void onRegistered(Context context, String registrationId) {
        // A null id is ignored. registrationChanged is set only when the stored id is empty or
        // different, and it is never cleared here, so a repeated identical id leaves the flag as
        // it was.
        if (registrationId != null) {
            if (ObserverHub.registrationId == null || ObserverHub.registrationId.length() == 0 || !ObserverHub.registrationId.equals(registrationId)) {
                ObserverHub.registrationId = registrationId;
                ObserverHub.registrationChanged = true;
            }
        }
    }

    /**
     * Registers again with the sender ids when the offline push status is "0".
     * @param context application's context.
     * @param registrationId the registration id.
     */
    @Override
    public void onUnregistered(Context context,
                                  String registrationId) {
        // The service registers again only when the stored preference is exactly "0". A null or
        // any other value skips registration.
        String offlinePushStatus = PrefUtil.getString(context, "offlinePushStatus");

        if (offlinePushStatus != null && offlinePushStatus.equals("0")) {
            com.google.android.gcm.GCMRegistrar.register(context, ObserverHub.senderId1, ObserverHub.senderId2);
        }
    }

    /**
     * Method called on Receiving a new message.
     * @param context application's context.
     * @param intent intent received.
     */
    @Override
    public void onMessage(Context context, Intent intent) {
        String action = intent.getAction();

        // getAction() must not be null here. Intents with any other action are ignored.
        if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            String strMsgID = intent.getStringExtra("msgid");
            String strMessage = intent.getStringExtra("message");
            String strMsgType = intent.getStringExtra("msgtype");
            String strStkid = intent.getStringExtra("stkid");
            String strCtime = intent.getStringExtra("ctime");
            String strTime = intent.getStringExtra("time");
            String flagLogin = intent.getStringExtra("login");

            // A missing "login" extra counts as "Y". Any other value gives LOGIN false.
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
            // A rejected message is dropped. Otherwise the observer or activity routing matches
            // the FCM receiver.
            if (EventRouter.shouldHandle(context, bundle)) {
                if (ObserverHub.observerBus.getObserverCount(EnumSet.ObserverType.NOTIFICATION_RECEIVER) != 0
                        && AppConfig.customListEnabled) {
                    bundle.putString("EventType", "CheckCustomList");
                    ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_RECEIVER, bundle, null);
                } else {
                    EventRouter.startTargetActivity(context, new Intent(this, MyDrateto.class), bundle);
                }
            }
        }
    }

    /**
     * Method called on receiving a deleted message
     * @param context application's context.
     * @param total total number of messages deleted by GCM.
     */
    @Override
    public void onDeletedMessages(Context context, int total) {
    }

    /**
     * Nothing is done here.
     */
    @Override
    public void onError(Context context, String errorId) {
    }

    /**
     * Method called on Recoverable Error.
     * @param context application's context.
     * @param errorId error id.
     */
    @Override
    public boolean onRecoverableError(Context context,
                                         String errorId) {
        // Returning true asks GCMBaseIntentService to retry after a recoverable error.
        return true;
    }

}
