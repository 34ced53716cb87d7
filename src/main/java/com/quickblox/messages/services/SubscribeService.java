/*
 * Runs automatic device registration for push notifications on an IntentService worker thread,
 * subscribing or unsubscribing according to a boolean extra. Subscribing only proceeds when no
 * registration id is stored yet. It checks Play services, reads the cloud message type, sender id
 * and environment from manifest meta-data, and fetches a GCM or FCM token. It then creates a
 * server subscription and saves token, sender id, type and subscription id in PushPreferences.
 * Unsubscribing reads those saved values back, deletes the token, clears the preferences and
 * deletes the server subscription. Failures go to listeners through QBPushManager, and retries are
 * handed to SubscribeTaskManager with a tag.
 */
package com.quickblox.messages.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.SubscribePushStrategy;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.Lo;
import com.quickblox.core.helper.Utils;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBNotificationChannel;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.messages.services.token.CloudToken;
import com.quickblox.messages.services.token.FcmTokenCreator;
import com.quickblox.messages.services.token.GcmTokenCreator;
import com.quickblox.messages.services.token.TokenCreator;

import java.io.IOException;
import java.util.ArrayList;

public class SubscribeService extends IntentService {

    /**
     * Doubles as the name passed to IntentService, which Android uses for the worker thread.
     */
    private static final String logTag = SubscribeService.class.getSimpleName() + ": ";
    private String senderId;
    private CloudMessageType cloudMessageType;
    private QBEnvironment qbEnvironment;
    /**
     * Set from each intent; when an intent has no extras it keeps the value from the previous
     * intent on this instance, or false on a new instance.
     */
    private boolean registrationRequested;


    public SubscribeService() {
        super(logTag);
    }

    public static void subscribeToPushes(Context context, boolean tokenRefreshed) {
        SubscribePushStrategy subscribePushStrategy = QBSettings.getInstance().getSubscribePushStrategy();

        // Any strategy other than ALWAYS disables this automatic path; unSubscribeFromPushes is
        // not gated this way.
        if (subscribePushStrategy != SubscribePushStrategy.ALWAYS) {
            Lo.g(logTag + "AutoSubscribe disabled");
            return;
        }
        // Clearing registration_id makes onHandleIntent treat the device as unregistered, forcing
        // a new token and server subscription instead of the "subscribed already" shortcut.
        if (tokenRefreshed) {
            clearStoredRegistration(context);
        }

        Intent intent = new Intent(context, SubscribeService.class);
        intent.putExtra("extraSubscribe", true);
        context.startService(intent);
    }

    public static void unSubscribeFromPushes(Context context) {
        Intent intent = new Intent(context, SubscribeService.class);
        intent.putExtra("extraSubscribe", false);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Lo.g(logTag + "SubscribeService created");
    }

    private static void clearStoredRegistration(Context context) {
        PushPreferences.getInstance(context).remove("registration_id");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        readSubscribeExtra(intent);
        Lo.g(logTag + "onHandleIntent start: " + (registrationRequested ? "register to " : "unregister from ") + "pushes");

        // An empty stored id is the only marker of not being subscribed; saveSubscriptionData
        // writes it, and clearSubscriptionData or a token refresh removes it.
        String gcmRegId = PushPreferences.getInstance(this).get("registration_id", "");

        if (registrationRequested) {
            subscribeIfUnregistered(gcmRegId);
        } else {
            unsubscribeIfRegistered(gcmRegId);
        }
    }

    private boolean checkPlayServices() {
        if (!PlayServicesHelper.isPlayServicesAvailable(this)) {
            int resultCode = PlayServicesHelper.getPlayServicesResultCode(this);
            String errMsg = "Google Play services exception";
            Lo.g(logTag + errMsg);
            // Listeners receive the raw Play services result code as the error code rather than
            // -1.
            QBPushManager.getInstance().notifySubscriptionError(new QBResponseException(errMsg), resultCode);
            return false;
        }
        return true;
    }

    private boolean loadMetaData(Context context) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.EMPTY avoids a null check when the manifest declares no meta-data; every
            // lookup then returns null and validation fails.
            Bundle bundle = ai.metaData != null ? ai.metaData : Bundle.EMPTY;

            String metaCloudMsgType = bundle.getString("com.quickblox.messages.TYPE");
            String metaSenderId = bundle.getString("com.quickblox.messages.SENDER_ID");
            String metaQbEnvironment = bundle.getString("com.quickblox.messages.QB_ENVIRONMENT");

            if (validateMetaData(metaCloudMsgType, metaSenderId, metaQbEnvironment)) {
                cloudMessageType = CloudMessageType.valueOf(metaCloudMsgType);
                senderId = metaSenderId;
                qbEnvironment = QBEnvironment.valueOf(metaQbEnvironment.toUpperCase());
                Lo.g(logTag + " get settings from meta-data: typeCM=" + cloudMessageType + ", senderId=" + senderId + ", qbEnvironment=" + qbEnvironment);
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Lo.g(logTag + "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return false;
    }

    private boolean validateMetaData(String metaCloudMsgType, String metaSenderId, String metaQbEnvironment) {
        boolean isValid = false;
        // All three values must be non-empty before either enum check runs; for example TYPE=FCM
        // with an empty SENDER_ID is rejected here.
        if (!TextUtils.isEmpty(metaCloudMsgType) && !TextUtils.isEmpty(metaSenderId) && !TextUtils.isEmpty(metaQbEnvironment)) {
            if (isValidCloudMessageType(metaCloudMsgType) && isValidEnvironment(metaQbEnvironment)) {
                isValid = true;
            }
        }

        return isValid;
    }

    private boolean isValidCloudMessageType(String metaCloudMsgType) {
        // Case-sensitive: CloudMessageType does not override toString, so only the exact strings
        // GCM or FCM pass.
        return TextUtils.equals(metaCloudMsgType, CloudMessageType.GCM.toString())
                || TextUtils.equals(metaCloudMsgType, CloudMessageType.FCM.toString() );
    }

    private boolean isValidEnvironment(String metaQbEnvironment) {
        // The manifest value is lowercased for this comparison and uppercased for valueOf in
        // loadMetaData, so its letter case is normalized both ways.
        return TextUtils.equals(metaQbEnvironment.toLowerCase(), QBEnvironment.DEVELOPMENT.toString())
                || TextUtils.equals(metaQbEnvironment.toLowerCase(), QBEnvironment.PRODUCTION.toString());
    }

    private void subscribeIfUnregistered(String gcmRegId) {
        if (TextUtils.isEmpty(gcmRegId)) {
            // Without Play services no token can be requested, so a retry is scheduled and the
            // meta-data is not read.
            if (!checkPlayServices()) {
                scheduleTask("extraSubscribeTask");
                return;
            }
            subscribeFromMetaData();
        } else {
            Lo.g(logTag + "subscribed already");
        }
    }

    private void subscribeFromMetaData() {
        if (loadMetaData(this)) {
            fetchCloudToken(cloudMessageType, senderId, qbEnvironment);
        } else {
            Lo.g(logTag + "Your meta-data are not set, auto push subscribe unable");
        }

    }

    private void unsubscribeIfRegistered(String gcmRegId) {
        if (!TextUtils.isEmpty(gcmRegId)) {

            // These values come from the earlier subscribe, not from the manifest, so the token is
            // deleted with the sender id originally used even if meta-data changed since.
            String senderId = PushPreferences.getInstance(this).get("sender_id", "");
            CloudMessageType typeCM = CloudMessageType.valueOf(PushPreferences.getInstance(this).get("registration_type_cm", ""));
            int subscriptionId = PushPreferences.getInstance(this).get("subscription_id", 0);

            Lo.g(logTag + "unsubscribe with senderId=" + senderId + ", typeCM=" + typeCM);

            // The server subscription is deleted only after the token is removed; if token
            // deletion fails, the preferences stay intact so the scheduled retry finds the same
            // stored values.
            if (unregisterDevice(typeCM, senderId)) {
                deleteQbSubscription(subscriptionId);
            }
        } else {
            Lo.g(logTag + "you are not subscribed");
        }

    }

    private void readSubscribeExtra(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        registrationRequested = (Boolean) intent.getSerializableExtra("extraSubscribe");
    }

    private void fetchCloudToken(CloudMessageType typeCM, String senderId, QBEnvironment qbEnvironment) {
        String cmRegId = null;

        try {
            CloudToken tokenProvider = getTokenProvider(typeCM);
            cmRegId = tokenProvider.getToken(senderId);
        } catch (IOException e) {
            QBPushManager.getInstance().notifySubscriptionError(e, -1);
            Lo.g(logTag + "getCloudMessageToken error: " + e.getMessage());
            scheduleTask("extraSubscribeTask");
        }
        if (TextUtils.isEmpty(cmRegId)) {
            Lo.g(logTag + "Device wasn't registered in " + typeCM);
        } else {
            Lo.g(logTag + "Device registered in " + typeCM + ", regId=" + cmRegId);
            registerSubscription(cmRegId, typeCM, qbEnvironment);
        }
    }

    private void scheduleTask(String extras) {
        Lo.g(logTag + "startSchedulerTask");
        SubscribeTaskManager.schedule(this, extras);
    }


    private CloudToken getTokenProvider(CloudMessageType typeCM) {
        // Any type other than GCM gets the FCM creator; only the GCM creator takes this service as
        // its Context.
        TokenCreator creatorToken = (typeCM == CloudMessageType.GCM)
                ? new GcmTokenCreator(this)
                : new FcmTokenCreator();
        return creatorToken.createToken();
    }

    private boolean unregisterDevice(CloudMessageType typeCM, String senderId) {
        try {
            CloudToken tokenProvider = getTokenProvider(typeCM);
            tokenProvider.deleteToken(senderId);
            Lo.g(logTag + "delete Token " + typeCM + " successful! Device unsubscribed from pushes");

            // Preferences are cleared before the server subscription is deleted, so a later server
            // error in deleteQbSubscription is only logged and not retried.
            clearSubscriptionData();

            return true;
        } catch (IOException e) {
            Lo.g(logTag + "get CloudMessageToken error: " + e.getMessage());
            scheduleTask("extraUnSubscribeTask");
        }

        return false;
    }

    private void registerSubscription(final String gcmRegId, CloudMessageType typeCM, QBEnvironment qbEnvironment) {
        // Stays 0 if no returned subscription matches this device, which deleteQbSubscription
        // later treats as nothing to delete on the server.
        int subscriptionId = 0;

        QBSubscription qbSubscription = new QBSubscription();
        // The channel is set to GCM for both GCM and FCM tokens.
        qbSubscription.setNotificationChannel(QBNotificationChannel.GCM);
        String deviceId = Utils.generateDeviceId(this);
        qbSubscription.setDeviceUdid(deviceId);
        qbSubscription.setRegistrationID(gcmRegId);
        qbSubscription.setEnvironment(qbEnvironment);

        try {
            ArrayList<QBSubscription> subscriptions = QBPushNotifications.createSubscription(qbSubscription).perform();
            for (QBSubscription subscription : subscriptions) {
                // The server may return several subscriptions; the one whose device id equals this
                // device's generated id is kept, and if several match, the last one wins.
                if (subscription.getDevice().getId().equals(deviceId)) {
                    subscriptionId = subscription.getId();
                }
            }
            // senderId here is the field filled by loadMetaData, not a parameter; saving happens
            // only after the server call succeeds, so a failed call leaves registration_id empty
            // and the next attempt starts over.
            saveSubscriptionData(gcmRegId, senderId, typeCM, subscriptionId);

            QBPushManager.getInstance().notifySubscriptionCreated();
            Lo.g(logTag + "Successfully subscribed for QB push messages");
        } catch (QBResponseException e) {
            Lo.g(logTag + "Not subscribed for QB push messages" + e);
            QBPushManager.getInstance().notifySubscriptionError(e, -1);
            scheduleTask("extraSubscribeTask");
        }
    }

    private void deleteQbSubscription(int subscriptionId) {
        try {
            if (subscriptionId != 0) {
                QBPushNotifications.deleteSubscription(subscriptionId).perform();
                Lo.g(logTag + "Subscription successfully deleted from QB");
            } else {
                Lo.g(logTag + "No subscription for this device");
            }
        } catch (QBResponseException e) {
            Lo.g("Unable delete subscription from QB " + e);
        }
    }

    private void saveSubscriptionData(String gcmRegId, String senderId, CloudMessageType typeCM, int subscriptionId) {
        PushPreferences.getInstance(this).save("registration_id", gcmRegId);
        PushPreferences.getInstance(this).save("sender_id", senderId);
        // The type is read back as a string in unsubscribeIfRegistered and turned into the enum
        // with CloudMessageType.valueOf.
        PushPreferences.getInstance(this).save("registration_type_cm", typeCM);
        PushPreferences.getInstance(this).save("subscription_id", subscriptionId);
    }

    private void clearSubscriptionData() {
        PushPreferences.getInstance(this).remove("registration_id");
        PushPreferences.getInstance(this).remove("sender_id");
        PushPreferences.getInstance(this).remove("registration_type_cm");
        PushPreferences.getInstance(this).remove("subscription_id");
    }

    @Override
    public void onDestroy() {
        Lo.g(logTag + "Service onDestroy");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Lo.g(logTag + "Service onBind");
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Lo.g(logTag + "Service onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Names must match the TYPE meta-data value exactly, as isValidCloudMessageType compares
     * against them.
     */
    public enum CloudMessageType {
        GCM, FCM
    }
}
