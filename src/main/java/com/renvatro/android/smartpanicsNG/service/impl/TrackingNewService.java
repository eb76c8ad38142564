/*
 * Runs as a foreground Android service that, while tracking is enabled, listens for location fixes
 * on two schedules, one by elapsed time and one by distance moved, and posts each fix as a
 * tracking packet to a positions queue. Control arrives as intents in onStartCommand and as
 * app-internal broadcasts handled by processAction. These set the tracking and power-button flags,
 * start or stop the location helpers, register the screen on/off receiver and refresh the ongoing
 * notification. Before each position is sent, sendData may also post a low-battery or
 * speed-exceeded event to a second queue for alarms. The service stops itself only when all three
 * feature flags are cleared, and onDestroy releases its receivers and location helpers.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.receiver.PowerButtonReceiver;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.TrackingPacket;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TrackingNewService extends Service {
    private static final String TAG = "@-" + TrackingNewService.class.getSimpleName();
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_CHECK_FOREGROUND_SERVICE = "ACTION_CHECK_FOREGROUND_SERVICE";

    /**
     * These values are compared with the stored tracking-enabled setting; only TRACKING_ENABLED
     * causes location listeners to start, and the other two leave them off.
     */
    public static final int TRACKING_DISABLED = 0;
    public static final int TRACKING_UNAVAILABLE = 1;
    public static final int TRACKING_ENABLED = 2;

    /**
     * Screen on/off receiver registered while the power-button feature is on; it stays null until
     * the first START_POWERBTN_SERVICE.
     */
    private BroadcastReceiver screenStateReceiver;

    /**
     * Handles of the two send queues created in onCreate: mQueueId carries tracking packets to the
     * positions endpoint, and mEventsQueueId carries alarm events.
     */
    private long mQueueId;
    private long mEventsQueueId;
    /**
     * Two independent location sources that startToListenLocationUpdates rebuilds together;
     * mTimeLocationHelper being null means listening never started in this instance.
     */
    private CurrentLocationHelper mDistanceLocationHelper;
    private CurrentLocationHelper mTimeLocationHelper;

    /**
     * Set by the send listeners once an event has been delivered. Nothing in this class clears
     * them, so each event has at most one completed send per service instance, though more may be
     * queued before the first one completes.
     */
    boolean mIsSpeedMaxReported = false;
    boolean mIsLowBatteryReported = false;

    /**
     * Last position accepted by the distance callback. In hide mode it keeps the first fix, so
     * later logged distances are measured from that point.
     */
    private Location mLocationDistance;
    private Location mLastLocation;
    /**
     * Time interval in milliseconds and distance in meters that the helpers were built with;
     * checkTrackingService compares fresh settings against them to decide on a restart.
     */
    private int mMinTimeMil;
    private float mMinDistanceMeters;
    /**
     * Local time of the previous time-triggered fix, used only to log the gap between callbacks.
     */
    private Date mLastPositionDateTime;

    /**
     * Feature flags read by getNotifString to build the notification text and by stopService to
     * decide whether the service may stop.
     */
    private boolean trakingServiceStarted = false;
    private boolean powerbuttonServiceStarted = false;
    private boolean heartbeatServiceStarted = false;

    private String geoFlag = "I";

    @Override
    public void onCreate() {

        super.onCreate();
        // Marked as running at creation and cleared again in onDestroy.
        RenvaTroApplication.getAppContext().setBackgroundServiceRunning(true);

        registerTrackingServiceReceiver();
        Log.d(TAG, "onCreate");

        // Each queue gets its own JSON POST sender; the timestamp parameter is appended to the
        // path once, when the queue is created.
        mQueueId = SendPacketService.getInstance().createQueue(
                new JsonPostPacketSender("/Rest/p_posicionesSP/"
                        + Util.getTimeStampParam(true)));

        mEventsQueueId = SendPacketService.getInstance().createQueue(
                new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler"
                        + Util.getTimeStampParam(true)));

        mMinDistanceMeters = TrackingSharedPreferenceRepository.getTrackingDistance();
        // The stored time setting is multiplied into milliseconds as minutes, e.g. 5 gives 5 × 60
        // × 1000 = 300000.
        mMinTimeMil = TrackingSharedPreferenceRepository.getTrackingTime() * 60 * 1000;

        // If tracking is off here, no helpers exist yet, and a later START or CHECK broadcast
        // starts them through checkTrackingService.
        if (TrackingSharedPreferenceRepository.getTrackingEnabled() == TRACKING_ENABLED) {
            startToListenLocationUpdates(mMinDistanceMeters, mMinTimeMil);
        }
    }

    private void registerTrackingServiceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_TRACKING_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.CHECK_TRACKING_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_POWERBTN_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.START_HEARTBEAT_SERVICE");
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_HEARTBEAT_SERVICE");
        // Registered as not exported, so only broadcasts from within this app reach the control
        // receiver; it stays registered until onDestroy.
        ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void registerPowerButtonServiceReceiver() {
        // A fresh PowerButtonReceiver replaces the field on each call, so callers guard with
        // powerbuttonServiceStarted to avoid registering a second one.
        screenStateReceiver = new PowerButtonReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, filter);
    }

    private void unRegisterPowerButtonServiceReceiver() {
        if (screenStateReceiver != null) {
            try {
                // Unregistering a receiver that is no longer registered throws, so the failure is
                // caught and only printed. This lets onDestroy call it after STOP_POWERBTN_SERVICE
                // has already unregistered the receiver.
                unregisterReceiver(screenStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //BroadcastReceiver to receive broadcasts that control this service
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("@_" + TAG, "Receiving Broadcast");

            if (intent != null) {
                // A null action becomes an empty string, so the switch in processAction falls to
                // its default case instead of throwing.
                String action = (intent.getAction() == null ? "" : intent.getAction());
                Bundle extras = intent.getExtras();
                processAction(action, extras);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onStartCommand " + action);
            // Only the two START actions are acted on here, and any other non-null action changes
            // no state; every call, even one with a null intent, ends by showing the foreground
            // notification.
            switch (action) {
                case "com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE":
                    trakingServiceStarted = true;
                    checkTrackingService();
                    break;
                case "com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE":
                    if (!powerbuttonServiceStarted) {
                        registerPowerButtonServiceReceiver();
                    }
                    powerbuttonServiceStarted = true;
                    break;
            }
        }
        // Calling this on every start also refreshes the notification text to match the current
        // flags.
        showNotificationAndStart();
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkTrackingService() {
        // Does nothing when tracking is disabled in settings, so the flag stays as the caller set
        // it and no listeners start.
        if (TrackingSharedPreferenceRepository.getTrackingEnabled() == TRACKING_ENABLED) {
            trakingServiceStarted = true;
            int minDistance = TrackingSharedPreferenceRepository.getTrackingDistance();
            int minTime = TrackingSharedPreferenceRepository.getTrackingTime() * 60 * 1000;
            // Listeners start when none were started yet (tracking was off at onCreate), and are
            // restarted only when the interval or distance actually changed, so repeated START or
            // CHECK broadcasts with unchanged settings keep the current listeners. The int
            // distance is compared against the stored float.
            if (mTimeLocationHelper == null || (minTime != mMinTimeMil) || (minDistance != mMinDistanceMeters)) {
                mMinDistanceMeters = minDistance;
                mMinTimeMil = minTime;
                startToListenLocationUpdates(mMinDistanceMeters, mMinTimeMil);
            }
        }
    }

    public void showNotificationAndStart() {

        Intent i = new Intent(this, SplashActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, i, 0);

        String notifString = getNotifString();

        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder mBuilder = notificationHelper.getBackgroundNotificationChannel(getText(R.string.app_name).toString(), notifString);
        mBuilder.setContentIntent(pIntent);

        // Notification id 400 is reused, so each call replaces the same ongoing notification
        // rather than adding another.
        startForeground(400, mBuilder.build());
    }

    private String getNotifString(){
        String notifString = "";

        // The text comes from whichever features are on. Tracking alone gives the tracking
        // description, and the power button alone gives the quick-start text plus the panic button
        // name. With both on, the two parts are joined by a hyphen; with neither, the text is
        // empty.
        if (trakingServiceStarted) {
            notifString = getText(R.string.notification_tracking_desc).toString();
        }
        if (powerbuttonServiceStarted) {
            String btnHomePanicoNombre = RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre();
            // An empty configured button name falls back to the panic string resource.
            if (btnHomePanicoNombre.isEmpty()) {
                btnHomePanicoNombre = getText(R.string.panic).toString();
            }
            String powerButtonNotif = getText(R.string.quick_start_event_notification).toString() + " " + btnHomePanicoNombre;
            if (notifString.isEmpty()) {
                notifString = powerButtonNotif;
            } else {
                notifString += " - " + powerButtonNotif;
            }
        }

        return notifString;
    }

    public void startToListenLocationUpdates(float distance, int time) {
        // The old helpers are stopped before new ones are built, so a restart with new settings
        // does not leave two sets of listeners delivering fixes.
        if(mTimeLocationHelper != null) {
            mTimeLocationHelper.stopLocationUpdates();
        }
        if(mDistanceLocationHelper != null) {
            mDistanceLocationHelper.stopLocationUpdates();
        }

        CurrentLocationHelper.MyLocationCallback timeLocationCallback = new CurrentLocationHelper.MyLocationCallback() {
            @Override
            public void onLocationResult(Location location) {
                new ReadWriteLog().writeOnLog("TrackingService triggered by time");

                // The first fix after creation has no previous time, so only the fix is logged.
                // After that the gap is logged too, e.g. fixes at 10:00:00 and 10:05:02 give a
                // diff of 302000 ms and 302 s.
                if (mLastPositionDateTime == null) {
                    Log.d(TAG, "TIME Location New Job: " + location);
                } else {
                    long diff = getCurrentTime().getTime() - mLastPositionDateTime.getTime();
                    long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                    Log.d(TAG, "TIME Location New Job: " + location + " - diffInMS: " + diff + " - diffInSec: " + diffInSeconds);
                    new ReadWriteLog().writeOnLog("TrackingService triggered by time" + " - diffInSec: " + diffInSeconds);
                }
                // Time and last location are updated even in hide mode, so the gap log stays
                // accurate while nothing is sent.
                mLastPositionDateTime = getCurrentTime();
                boolean trakingHideMode = TrackingSharedPreferenceRepository.getTrackingHideMode();
                mLastLocation = location;
                if(trakingHideMode) {
                    return;
                }
                sendData(mLastLocation);
            }
        };
        // The time-based helper gets the interval in milliseconds; the distance helper below gets
        // meters.
        mTimeLocationHelper = new CurrentLocationHelper(this, time, true, timeLocationCallback);
        mTimeLocationHelper.checkPermissionsAndStartLocationUpdates();

        CurrentLocationHelper.MyLocationCallback distanceLocationCallback = new CurrentLocationHelper.MyLocationCallback() {
            @Override
            public void onLocationResult(Location location) {

                new ReadWriteLog().writeOnLog("TrackingService triggered by distance");
                if (mLocationDistance == null) {
                    Log.d(TAG, "DISTANCE Location New Job: " + location);
                } else {
                    int diff = Math.round(location.distanceTo(mLocationDistance));
                    Log.d(TAG, "DISTANCE Location New Job: " + location + " - diff: " + diff);
                    new ReadWriteLog().writeOnLog("TrackingService triggered by distance" + " - diffInMeters: " + diff);
                }
                boolean trakingHideMode = TrackingSharedPreferenceRepository.getTrackingHideMode();
                // In hide mode the anchor is set only on the first fix and nothing is sent.
                // Outside hide mode every fix becomes the new anchor and is sent.
                if(!trakingHideMode || mLocationDistance == null) {
                    mLocationDistance = location;
                }
                if(trakingHideMode) {
                    return;
                }
                sendData(mLocationDistance);
            }
        };
        mDistanceLocationHelper = new CurrentLocationHelper(this, distance, true, distanceLocationCallback);
        mDistanceLocationHelper.checkPermissionsAndStartLocationUpdates();
    }

    public void sendData(Location location) {

        // Low battery is checked only when the battery option is on. A level under 10 triggers a
        // LOW_BATTERY event unless one send has already completed.
        if (TrackingSharedPreferenceRepository.getTrackingBattery()) {
            float bat = ToolBox.getBatteryLevel(this);
            if (bat < 10 && !mIsLowBatteryReported) {
                reportBatteryLow(location);
            }
        }

        if (TrackingSharedPreferenceRepository.getTrackingSpeed() > 0) {
            // Location speed is in meters per second, and × 3.6 turns it into km/h, e.g. 25 m/s
            // becomes 90, which meets a stored limit of 90. A limit of 0 or less disables the
            // check.
            long speed = Math.round(location.getSpeed() * 3.6);
            if (speed >= TrackingSharedPreferenceRepository.getTrackingSpeed() && !mIsSpeedMaxReported) {
                reportSpeedMax(location);
            }
        }

        // The position is sent whether or not an event was reported.
        sendLocation(location);
    }

    public void sendLocation(Location location) {
        long trackingSequence = RenvaTroApplication.getAppContext().getTrackingSequence();

        // The calendar's time zone does not change the instant that getTime returns, so the packet
        // gets the current moment.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();

        // Each tracking packet carries the application's current tracking sequence and the battery
        // level at send time, and goes to the positions queue.
        TrackingPacket trackingPacket = new TrackingPacket(location, currentLocalTime, trackingSequence, ToolBox.getBatteryLevel(this), "Test", ToolBox.getDeviceImei(this), "TRACKER");
        Log.d(TAG, trackingPacket.getDataForSms());
        SendPacketService.getInstance().sendPacket(trackingPacket, mQueueId);
    }

    public void reportSpeedMax(Location location) {
        String ip = RenvaTroApplication.getAppConfigData().getReaderIp();
        // Without a reader IP, or with port 0, no event is built and the reported flag stays
        // false, so the next fix tries again.
        if (ip == null || Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) == 0) {
            return;
        }

        // This local geoFlag, computed from the fix position and accuracy, is the one passed to
        // the packet.
        String geoFlag = MapsUtils.checkGeoFlag(location.getLatitude(), location.getLongitude(), location.getAccuracy());

        // Only a completed send sets mIsSpeedMaxReported; a failed send leaves it false, so a
        // later fix over the limit reports again. SMS texts handed back by the sender are queued
        // on the application's SMS queue.
        SendPacketServiceListener listener = new SendPacketServiceListener() {

            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendFailed(String packetId, long queueId) {
            }

            @Override
            public void onSendComplete(String packetId, long queueId, String response) {
                mIsSpeedMaxReported = true;
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        };

        // The event time is the device clock at report time, not the time of the fix.
        long gpsTime = (new Date()).getTime();
        int packetid = RenvaTroApplication.getAppContext().getPacketid();

        String imei = ToolBox.getDeviceImei(this);
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        String accuracy = String.valueOf(location.getAccuracy());
        String sourcePosition = MapsUtils.codePositionSource(location.getProvider());
        int battery = Math.round(ToolBox.getBatteryLevel(this));
        int direction = Math.round(location.getBearing());
        // Speed is sent as a string of whole km/h, bearing as whole degrees and the battery level
        // rounded to an integer.
        String speed = String.valueOf(Math.round(location.getSpeed() * 3.6));

        EventPacket eventPacket = new EventPacket(listener, gpsTime,
                "MAX_SPEED_EXCEEDED", packetid,
                0, "SPEV", imei, latitude, longitude, accuracy,
                sourcePosition, battery, direction,
                "0", "", "", speed, "", geoFlag);

        Log.d(TAG, eventPacket.getDataForSms());
        SendPacketService.getInstance().sendPacket(eventPacket, mEventsQueueId);
    }

    /**
     * Builds a LOW_BATTERY event the same way reportSpeedMax builds its event, with its own
     * listener that sets mIsLowBatteryReported on a completed send.
     */
    public void reportBatteryLow(Location location) {
        String ip = RenvaTroApplication.getAppConfigData().getReaderIp();
        if (ip == null || Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) == 0) {
            return;
        }

        String geoFlag = MapsUtils.checkGeoFlag(location.getLatitude(), location.getLongitude(), location.getAccuracy());

        SendPacketServiceListener listener = new SendPacketServiceListener() {

            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendFailed(String packetId, long queueId) {
            }

            @Override
            public void onSendComplete(String packetId, long queueId, String response) {
                mIsLowBatteryReported = true;
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        };

        long gpsTime = (new Date()).getTime();
        int packetid = RenvaTroApplication.getAppContext().getPacketid();

        String imei = ToolBox.getDeviceImei(this);
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        String accuracy = String.valueOf(location.getAccuracy());
        String sourcePosition = MapsUtils.codePositionSource(location.getProvider());
        int battery = Math.round(ToolBox.getBatteryLevel(this));
        int direction = Math.round(location.getBearing());
        String speed = String.valueOf(Math.round(location.getSpeed() * 3.6));

        EventPacket eventPacket = new EventPacket(listener, gpsTime,
                "LOW_BATTERY", packetid,
                0, "SPLB", imei, latitude, longitude, accuracy,
                sourcePosition, battery, direction,
                "0", "", "", speed, "", geoFlag);

        // Unlike the speed event, this one has its SMS fallback turned off when SMS backup is
        // disabled in the app.
        if (RenvaTroApplication.getAppContext().isSMSBackupEnabled() == 0) {// 0 = Desactivado
            eventPacket.setSendSmsOnFail(false);
        }

        Log.d(TAG, eventPacket.getDataForSms());
        SendPacketService.getInstance().sendPacket(eventPacket, mEventsQueueId);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: the running flag and control receiver go first, then both
        // location helpers, the notification and any power-button receiver.
        RenvaTroApplication.getAppContext().setBackgroundServiceRunning(false);
        unregisterReceiver(serviceReceiver);
        Log.d(TAG, "onDestroy");

        if (mTimeLocationHelper != null) {
            mTimeLocationHelper.stopLocationUpdates();
        }
        if (mDistanceLocationHelper != null) {
            mDistanceLocationHelper.stopLocationUpdates();
        }
        stopForeground(true);
        // Goes through the guarded helper because STOP_POWERBTN_SERVICE may already have
        // unregistered this receiver.
        unRegisterPowerButtonServiceReceiver();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service, so clients cannot bind to it.
        return null;
    }

    /**
     * Local device time, used for the gap log of time-triggered fixes.
     */
    public Date getCurrentTime() {
        return Calendar.getInstance().getTime();
    }

    private void processAction(String action, Bundle extras){
        // Most handled actions refresh the notification afterwards; STOP_POWERBTN_SERVICE and
        // unknown actions clear needForeground to skip that.
        boolean needForeground = true;
        switch (action) {
            case "com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE":
                trakingServiceStarted = true;
                checkTrackingService();
                break;
            case "com.renvatro.android.smartpanicsNG.STOP_TRACKING_SERVICE":
                // STOP_TRACKING_SERVICE keeps needForeground true, so the notification is
                // refreshed afterwards with the tracking part removed.
                trakingServiceStarted = false;
                if (mTimeLocationHelper != null) mTimeLocationHelper.stopLocationUpdates();
                if (mDistanceLocationHelper != null) mDistanceLocationHelper.stopLocationUpdates();
                // Forgets the running interval, so the next START listens again.
                mMinTimeMil = -1;
                stopService();
                break;
            case "com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE":
                if (!powerbuttonServiceStarted) {
                    registerPowerButtonServiceReceiver();
                }
                powerbuttonServiceStarted = true;
                break;
            case "com.renvatro.android.smartpanicsNG.STOP_POWERBTN_SERVICE":
                // Unregisters directly only while the flag says the receiver is registered, then
                // asks stopService whether any feature is still running.
                if (powerbuttonServiceStarted) {
                    unregisterReceiver(screenStateReceiver);
                }
                powerbuttonServiceStarted = false;
                stopService();
                needForeground = false;
                break;
            case "com.renvatro.android.smartpanicsNG.CHECK_TRACKING_SERVICE":
                checkTrackingService();
                break;
            // Any other action, including the heartbeat actions in the filter, changes no state.
            default:
                needForeground = false;
                break;
        }
        if(needForeground){
            showNotificationAndStart();
        }
    }

    private void stopService(){
        // Stops only when no feature flag is set, e.g. STOP_TRACKING with the power button still
        // on keeps the service and its notification alive.
        if(!trakingServiceStarted
                && !heartbeatServiceStarted
                && !powerbuttonServiceStarted) {
            stopForeground(true);
            stopSelf();
        }
    }
}
