/*
 * Runs the on-my-way countdown as a foreground service whose timer callbacks all run on the
 * main-thread handler. onStartCommand fixes endTime once on the elapsedRealtime clock and posts
 * tick, which rebroadcasts the remaining time every second and raises the alarm and stops at zero.
 * Each location result stores the latest position as strings for image events and, when a
 * destination was passed, starts a Directions request. That request's result either stops the
 * service on arrival or schedules locate to ask again 30 s later. Pictures go through two queues:
 * the file first, then an event naming it. onDestroy removes every pending callback and broadcasts
 * the empty time.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.Directions;
import com.renvatro.android.smartpanicsNG.utils.DirectionsListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The on-my-way countdown. Every second it broadcasts the remaining time ("mm:ss") to
 * HomeActivity; when it stops, for any reason, it broadcasts an empty time, which closes the
 * countdown dialog. When the time runs out it raises the timed SOS itself, so the alarm goes out
 * even with no screen open. Pictures that HomeActivity broadcasts meanwhile are uploaded and
 * reported back with ON_MY_WAY_IMAGE_BROADCAST. With a destination it also asks for the route
 * from each new position; arriving there ends the countdown without an alarm.
 */
public class OnMyWayService extends Service implements LocationManagerDelegate, DirectionsListener {

    /**
     * The intent action imageReceiver listens for, so picture requests must be broadcast with this
     * action.
     */
    public static final String ACTION = "com.renvatro.android.myalomra.service.impl.OnMyWayService";
    /**
     * Countdown length in whole minutes; onStartCommand falls back to 1 when the extra is absent.
     */
    public static final String EXTRA_MINUTES = "MINUTES";
    /**
     * A double array read as destination; only indexes 0 and 1 are used.
     */
    public static final String EXTRA_DESTINATION = "DESTINATION";
    /** A route shorter than this counts as arrived. */
    private static final int ARRIVED_METERS = 100;
    /**
     * Pause between a route result that is not an arrival and the next location request.
     */
    private static final long DESTINATION_CHECK_MILLIS = 30000;
    /**
     * Values of ON_MY_WAY_IMAGE_STATUS in broadcastImage; the progress extra is 0 to 100.
     */
    public static final int IMAGE_SENDING = 0;
    public static final int IMAGE_SENT = 1;
    public static final int IMAGE_ERROR = 2;

    /**
     * Bound to the main looper, so tick, locate and their removal in onDestroy all happen on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no countdown yet; otherwise the elapsedRealtime value at which the alarm fires.
     */
    private long endTime = -1;
    /**
     * The alarm queue, used for the event that names an uploaded picture.
     */
    private long queueId;
    /**
     * Upload queue for picture files, separate from the event queue.
     */
    private long photoQueueId;
    /**
     * Last known position as text, filled by locationManagerFinishedWithCoords. Until the first
     * fix, image events carry "0", "0", "0" and "OFF".
     */
    private String latitude = "0";
    private String longitude = "0";
    private String accuracy = "0";
    private String method = "OFF";
    /**
     * Null means no destination tracking. onDestroy also sets it to null so late results start no
     * route request.
     */
    private double[] destination;
    /**
     * The route request in flight, or null when none is pending, so onDestroy can cancel it.
     */
    private Directions directions;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Recomputed from endTime on each run, so a late tick does not make the countdown
            // drift.
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                // The alarm is raised before stopSelf, whose onDestroy then broadcasts the empty
                // time that closes the dialog. Returning here posts no further tick.
                raiseAlarm();
                stopSelf();
                return;
            }
            // Rounds up to whole seconds, e.g. 90 500 ms left gives 91 s, shown as "01:31". 1 ms
            // left still shows "00:01", so "00:00" is never shown before the alarm.
            long seconds = (left + 999) / 1000;
            broadcastTime(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Runs again in one second until left reaches zero or onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            // Asks for a new fix; the result comes back through locationManagerFinishedWithCoords,
            // which starts the next route check.
            CustomLocationManager.startRetrievingCurrentLocationWithDelegate(OnMyWayService.this, null);
        }
    };

    private final BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other EVENT values arriving on this action are ignored.
            if ("SEND_IMAGE".equals(intent.getStringExtra("EVENT"))) {
                sendImage(intent.getStringExtra("PHOTO_PATH"), intent.getStringExtra("SIMPLE_PHOTO_PATH"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Intent home = new Intent(this, HomeActivity.class);
        // SINGLE_TOP reuses a HomeActivity already on top instead of stacking another.
        home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder builder = new NotificationHelper(getApplicationContext()).getAlarmNotificationChannel(
                getText(R.string.app_name).toString(), getString(R.string.on_the_go));
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, home, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setOngoing(true);
        // Going foreground in onCreate keeps the service running while the countdown is shown in
        // an ongoing notification.
        startForeground(1300, builder.build());

        // Registered here and unregistered in onDestroy, so pictures are accepted only while the
        // service exists.
        registerReceiver(imageReceiver, new IntentFilter(ACTION));
        queueId = RenvaTroApplication.getAppContext().createAlarmQueue();
        // Same upload path and token as the pictures of AlertaComposeActivity.
        photoQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender(
                AppParams.REST_UPLOAD_FILES + Util.getTimeStampParam(false),
                RenvaTroApplication.getAppConfigData().getAwccUserToken()));
        // First fix at start-up; it fills the position fields and, if a destination is set by
        // then, starts the first route check.
        CustomLocationManager.startRetrievingCurrentLocationWithDelegate(this, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A running countdown is not restarted by a second start.
        if (endTime < 0 && intent != null) {
            // The long multiplier avoids int overflow, e.g. 15 minutes gives 900 000 ms.
            // elapsedRealtime keeps counting during sleep and ignores wall-clock changes.
            endTime = SystemClock.elapsedRealtime() + intent.getIntExtra(EXTRA_MINUTES, 1) * 60000L;
            // Stays null when the extra is absent, and then no route checks are made.
            destination = intent.getDoubleArrayExtra(EXTRA_DESTINATION);
            // Posted at once, so the first "mm:ss" arrives without a one-second wait.
            handler.post(tick);
        }
        // After the process is killed the service is not recreated, so a countdown is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing both callbacks stops any tick or locate from running after destruction.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(locate);
        destination = null;
        if (directions != null) {
            directions.cancel();
        }
        unregisterReceiver(imageReceiver);
        // Sent after destination is set to null, so this last broadcast also reports no
        // destination tracking.
        broadcastTime("");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager locationManager, Double longitudeD, Double latitudeD,
                                                  float accuracy, String method, float bearing, float speed) {
        // Locale.US forces a dot as the decimal separator, with 7 decimals, e.g. "40.4167754".
        this.latitude = String.format(Locale.US, "%.7f", latitudeD);
        this.longitude = String.format(Locale.US, "%.7f", longitudeD);
        // Accuracy is truncated, not rounded, e.g. 12.8 gives "12".
        this.accuracy = String.valueOf((int) accuracy);
        this.method = method;
        if (destination != null) {
            // A new request for each fix; its result arrives in onDirectionsAsyncTaskFinished,
            // which clears the field.
            directions = new Directions(this, latitudeD, longitudeD, destination[0], destination[1]);
            directions.execute();
        }
    }

    @Override
    public void onDirectionsAsyncTaskFinished(int status, long distanceMeters, String distanceText, long durationSeconds, String durationText) {
        directions = null;
        // Arrival needs both a successful status and a route of 100 m or less, e.g. 80 m stops the
        // service. 150 m, or any failed status, schedules another fix in 30 s.
        if (status == Directions.RESULT_OK && distanceMeters <= ARRIVED_METERS) {
            stopSelf();
        } else {
            handler.postDelayed(locate, DESTINATION_CHECK_MILLIS);
        }
    }

    private void broadcastTime(String time) {
        Intent intent = new Intent(HomeActivity.ON_MY_WAY_ALARM_BROADCAST);
        // Limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra(HomeActivity.ON_MY_WAY_ALARM_TIME, time);
        // Lets HomeActivity know whether the countdown is also tracking a destination.
        intent.putExtra(HomeActivity.ON_MY_WAY_TRACKING_DESTINATION, destination != null);
        sendBroadcast(intent);
    }

    private void broadcastImage(int status, int progress) {
        Intent intent = new Intent(HomeActivity.ON_MY_WAY_IMAGE_BROADCAST);
        intent.setPackage(getPackageName());
        intent.putExtra(HomeActivity.ON_MY_WAY_IMAGE_STATUS, status);
        intent.putExtra(HomeActivity.ON_MY_WAY_IMAGE_PROGRESS, progress);
        sendBroadcast(intent);
    }

    /**
     * Starts the timed SOS the way FlicButtonService starts its alarm, then opens the alarm
     * screen on the running service.
     */
    private void raiseAlarm() {
        String code = RenvaTroApplication.getAppConfigData().getSosDelayedCode();
        String cancelCode = RenvaTroApplication.getAppConfigData().getSosDelayedRestorationCode();
        // Starts the alarm with the timed-SOS type and its restoration code, so it goes out even
        // if the activity below never opens.
        RenvaTroApplication.getAppContext().startAlarmBackgroundService(Constants.SOS_TIMER, code, cancelCode);

        Intent intent = new Intent(this, MapAlarmsActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("cancelCode", cancelCode);
        intent.putExtra("alarm", Constants.SOS_TIMER);
        intent.putExtra("fromService", true);
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Uploads the picture, then sends the event that names it with the delayed-image code.
     */
    private void sendImage(String photoPath, final String simplePhotoPath) {
        // Reports status SENDING at 0 % at once, before the upload begins.
        broadcastImage(IMAGE_SENDING, 0);
        FilePacket filePacket = new FilePacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) {
                broadcastImage(IMAGE_SENDING, progress);
            }

            @Override
            public void onSendComplete(String packetId, long queueId, String response) {
                try {
                    // The upload counts as successful only if the response parses as a JSON array.
                    // Anything else is reported as IMAGE_ERROR and no event is sent.
                    new JSONArray(response);
                    sendImageEvent(simplePhotoPath);
                } catch (JSONException e) {
                    broadcastImage(IMAGE_ERROR, 0);
                }
            }

            @Override
            public void onSendFailed(String packetId, long queueId) {
                broadcastImage(IMAGE_ERROR, 0);
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        }, photoPath, "image/jpeg");
        // Goes on the photo queue; only after its success is the naming event put on the alarm
        // queue.
        SendPacketService.getInstance().sendPacket(filePacket, photoQueueId);
    }

    private void sendImageEvent(String simplePhotoPath) {
        EventPacket eventPacket = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendComplete(String packetId, long queueId, String response) {
                // IMAGE_SENT with 100 % is broadcast only once the event is delivered, or once it
                // is handed to the SMS queue.
                broadcastImage(IMAGE_SENT, 100);
            }

            @Override
            public void onSendFailed(String packetId, long queueId) {
                broadcastImage(IMAGE_ERROR, 0);
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
                // Queuing the event as SMS also counts as sent for the screen.
                broadcastImage(IMAGE_SENT, 100);
            }
        }, new Date().getTime(), Constants.SOS_TIMER, RenvaTroApplication.getAppContext().getPacketid(),
                RenvaTroApplication.getAppGlobalData().getPacketSeq(), RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(),
                ToolBox.getDeviceImei(this), latitude, longitude, accuracy, method, Math.round(ToolBox.getBatteryLevel(this)), 0,
                "6", "", simplePhotoPath, "", "", "V");
        // Sent on the alarm queue created in onCreate.
        SendPacketService.getInstance().sendPacket(eventPacket, queueId);
    }
}
