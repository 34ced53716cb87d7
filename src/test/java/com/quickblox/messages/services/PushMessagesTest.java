/*
 * Robolectric tests of the push module against a local BackendServer. They cover event requests
 * and their errors, auto-subscribe on session changes, and subscribing and unsubscribing through
 * SubscribeService with FCM and GCM. They also cover failure reporting with retry alarms, token
 * refresh and the local broadcast of a GCM message. The test class is itself the QBPushManager
 * listener and logs each callback into calls.
 */
package com.quickblox.messages.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quickblox.auth.session.*;
import com.quickblox.core.SubscribePushStrategy;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.Utils;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.PushBroadcastKeys;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.*;
import com.quickblox.messages.services.fcm.QBFcmPushInstanceIDService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest implements QBPushManager.QBSubscribeListener {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same "push_preferences" file as the code under test, so it reads what
     * SubscribeService saved.
     */
    private final PushPreferences preferences = PushPreferences.getInstance(app);
    /**
     * The callback log: "created" or "error <code>", in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private BackendServer server;

    public void onSubscriptionCreated() {
        calls.add("created");
    }

    public void onSubscriptionError(Exception e, int resultCode) {
        calls.add("error " + resultCode);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which is read back through getPort.
        server = BackendServer.start(0);
        QBSettings.getInstance().setContext(app).setSubscribePushStrategy(SubscribePushStrategy.ALWAYS)
                .setApiEndpoint("http://127.0.0.1:" + server.getPort());
        // User id 0: as sessionChangesStartAutoSubscribe shows, such a session starts no
        // subscription.
        QBSessionManager.getInstance().createSession(new QBSession("token", 0));
        QBPushManager.getInstance().addListener(this);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Without this package the GoogleApiAvailability stub reports SERVICE_MISSING, which is
        // code 1.
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    @After
    public void tearDown() {
        // QBPushManager is one shared instance, so a listener left behind would log the callbacks
        // of later tests.
        QBPushManager.getInstance().removeListener(this);
        server.stop();
    }

    @Test
    public void eventsAreCreatedPagedUpdatedDeletedAndRefused() throws Exception {
        // An event for users 12 and 13; the parsed answer gives the ids back in order.
        QBEvent first = QBPushNotifications.createEvent(event("hello", 12, 13)).perform();
        assertEquals(Arrays.asList(12, 13), first.getUserIds());
        QBEvent second = QBPushNotifications.createEvent(event("again", 14)).perform();
        Bundle bundle = new Bundle();
        // Page 2 with 1 per page holds only the second of the two events, and the bundle gets 2, 1
        // and 2 in total.
        List<QBEvent> page = QBPushNotifications.getEvents(new QBPagedRequestBuilder(2, 1), bundle).perform();
        assertEquals(second.getId(), page.get(0).getId());
        assertEquals(List.of(2, 1, 2), List.of(bundle.getInt("current_page"), bundle.getInt("per_page"),
                bundle.getInt("total_entries")));
        first.setMessage("changed");
        QBPushNotifications.updateEvent(first).perform();
        assertEquals("changed", QBPushNotifications.getEvent(first.getId()).perform().getMessage());
        QBPushNotifications.deleteEvent(first).perform();
        QBPushNotifications.deleteEvent(second.getId()).perform();
        assertFails(QBPushNotifications.getEvent(first.getId()), "Not found");
        // A null message is left out of the JSON, and the server refuses the event.
        assertFails(QBPushNotifications.createEvent(event(null, 12)), "Message can't be blank");
        QBSessionManager.getInstance().deleteSession();
        // With no session, no QB-Token header is sent.
        assertFails(QBPushNotifications.getSubscriptions(), "Token is required");
        server.stop();
        // A stopped server refuses the connection, and the IOException's toString names its class,
        // hence "Exception".
        assertFails(QBPushNotifications.getSubscriptions(), "Exception");
    }

    @Test
    public void sessionChangesStartAutoSubscribe() {
        QBPushNotifications.getSubscriptions(); // an app's first call loads the session listener
        QBSessionManager.getInstance().createSession(new QBSession("token", 0));
        // Sessions for user 0 start nothing. For user 7, creating or restoring a session starts
        // SubscribeService with subscribe set to true, and the MANUAL strategy stops that.
        assertNull(shadowOf(app).getNextStartedService());
        QBSessionManager.getInstance().createSession(new QBSession("token", 7));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("extraSubscribe", false));
        QBSessionManager.getInstance().restoreSession(new QBSession("token", 7));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("extraSubscribe", false));
        QBSettings.getInstance().setSubscribePushStrategy(SubscribePushStrategy.MANUAL);
        QBSessionManager.getInstance().createSession(new QBSession("token", 7));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void subscribesWithFcmUnsubscribesAndSubscribesWithGcm() throws Exception {
        // handle runs the service's work on this thread, so server calls and preference writes are
        // done when it returns.
        handle(true, "FCM", "development");
        assertTrue(calls.isEmpty()); // listeners are called on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("created"), calls);
        // The saved registration id is the token the Firebase stub has just made.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), preferences.get("registration_id", ""));
        QBSubscription onServer = QBPushNotifications.getSubscriptions().perform().get(0);
        // The server holds the subscription under this device's generated id, and that
        // subscription's id is saved as subscription_id.
        assertEquals(Utils.generateDeviceId(app), onServer.getDevice().getId());
        assertEquals(onServer.getId(), preferences.get("subscription_id", 0));

        handle(false, "FCM", "development");
        // Unsubscribing deletes the FCM token, leaves registration_id reading as "", and removes
        // the subscription from the server.
        assertNull(FirebaseInstanceId.getInstance().getToken());
        assertEquals("", preferences.get("registration_id", ""));
        assertTrue(QBPushNotifications.getSubscriptions().perform().isEmpty());

        // GCM, with "PRODUCTION" in upper case; the saved registration id then comes from
        // InstanceID for the same sender.
        handle(true, "GCM", "PRODUCTION");
        assertEquals(InstanceID.getInstance(app).getToken("sender", InstanceID.INSTANCE_ID_SCOPE),
                preferences.get("registration_id", ""));
    }

    @Test
    public void failuresAreReportedAndRetried() {
        // There is no session, so the FCM subscribe request fails; the next two runs give an
        // unknown type and then no meta-data at all.
        QBSessionManager.getInstance().deleteSession();
        handle(true, "FCM", "development");
        handle(true, "APNS", "development");
        handle(true, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The three runs together leave a single "error -1" in calls.
        assertEquals(List.of("error -1"), calls);
        // A retry alarm to subscribe again is left scheduled.
        assertRetry(true);
        assertEquals("", preferences.get("registration_id", ""));
        // With Play services gone, the error is reported with code 1, and a subscribe retry is
        // scheduled again.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        handle(true, "FCM", "development");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error -1", "error 1"), calls); // ConnectionResult.SERVICE_MISSING
        assertRetry(true);
        // An unsubscribe scheduled directly makes the next alarm carry subscribe set to false.
        SubscribeTaskManager.schedule(app, "extraUnSubscribeTask");
        assertRetry(false);

        QBPushManager.getInstance().removeListener(this);
        // After removeListener, a new notification no longer reaches this test.
        QBPushManager.getInstance().notifySubscriptionCreated();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.size());
    }

    @Test
    public void tokenRefreshDropsRegistrationAndSubscribesAgain() {
        preferences.save("registration_id", "old");
        // The refresh clears the stored registration id and starts SubscribeService to subscribe
        // again.
        Robolectric.buildService(QBFcmPushInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals("", preferences.get("registration_id", ""));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("extraSubscribe", false));
    }

    @Test
    public void gcmMessageIsBroadcastLocally() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(PushBroadcastKeys.ACTION));
        PlayServicesHelper.broadcastGcmMessage(app, "sender", "hello");
        // Local broadcasts are delivered through the main looper, so it is run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sender", received.get(0).getStringExtra(PushBroadcastKeys.EXTRA_FROM));
        assertEquals("hello", received.get(0).getStringExtra(PushBroadcastKeys.EXTRA_MESSAGE));
    }

    /**
     * Mimics an app: puts type, sender id and environment into the package's manifest meta-data
     * (none at all when type is null), then calls onHandleIntent directly on this thread.
     */
    private void handle(boolean subscribe, String type, String environment) {
        Bundle metaData = new Bundle();
        metaData.putString("com.quickblox.messages.TYPE", type);
        metaData.putString("com.quickblox.messages.SENDER_ID", "sender");
        metaData.putString("com.quickblox.messages.QB_ENVIRONMENT", environment);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = type == null ? null : metaData;
        SubscribeService service = Robolectric.buildService(SubscribeService.class).create().get();
        service.onHandleIntent(new Intent(app, SubscribeService.class).putExtra("extraSubscribe", subscribe));
    }

    private void assertRetry(boolean subscribe) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the next alarm's PendingIntent into the Intent it will start.
        Intent retry = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(subscribe, retry.getSerializableExtra("extraSubscribe"));
    }

    private static QBEvent event(String message, Integer... userIds) {
        QBEvent event = new QBEvent();
        event.setMessage(message);
        event.setUserIds(Arrays.asList(userIds));
        return event;
    }

    private static void assertFails(Performer<?> performer, String text) {
        QBResponseException e = assertThrows(QBResponseException.class, performer::perform);
        // The actual message is the failure text, so a mismatch shows what was thrown.
        assertTrue(e.getMessage(), e.getMessage().contains(text));
    }
}
