/*
 * Handles Firebase Cloud Messaging pushes for the app by turning each data message's "action"
 * value into one local effect: a fresh login, a one-shot background job, stopping a running alarm,
 * an inbox update, or a system notification. Each push is first written to the on-device log with
 * the phone's current date and time. The app-wide RenvaTroApplication object supplies the login,
 * alarm state, packet ids and stored tokens. The notification-building paths share one pattern: a
 * back stack led by EventosEstoyAquiActivity, the default notification sound, and an id cut from
 * the current time.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Message;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.helper.AsyncLogToFileTask;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RenvaTroMessagingService extends FirebaseMessagingService {

    /**
     * Log tag for the message-payload logs; onNewToken logs under its own tag instead.
     */
    private static String TAG = "@-PUSH_SERVICE";

    /**
     * Action broadcast locally when a new inbox message arrives
     */
    public static final String ACTION_INBOX = "com.commonsware.android.downloader.action.COMPLETE";
    private AsyncLogToFileTask mLogToFileTask;
    private String filePacketId;
    /**
     * Assigned only in the ALARM_STOP branch, from the application's packet counter, and then
     * copied into the stop event packet.
     */
    int packetId;
    /**
     * Assigned only in the ALARM_STOP branch, to the queue that createQueue opens for the alarm
     * handler path.
     */
    long queueId;
    long fileQueueId;

    public RenvaTroMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload drives behaviour. A notification payload is only logged at the end
        // of the method.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().containsKey("action")) {
                String action = remoteMessage.getData().get("action");
                // The fourteen-character stamp is split below into its yyyyMMdd part (characters 0
                // to 7) and its HHmmss part (characters 8 to 13) for the log entry.
                String phoneDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();

                new ReadWriteLog().writeOnLog("Server Push received " + action, phoneDate.substring(0, 8), phoneDate.substring(8, 14), action, "", "");

                // An action that matches no case still leaves the log entry above, but nothing
                // else happens.
                switch (action) {
                    case "UPDATE_IP_PORT":
                        // Without a ConfigIP value this action does nothing beyond the log entry.
                        if (remoteMessage.getData().containsKey("ConfigIP")) {
                            String configIP = remoteMessage.getData().get("ConfigIP");
                            RenvaTroApplication.getAppContext().doLogin(configIP);
                        }
                        break;
                    case "UPDATE_LOGIN":
                        RenvaTroApplication.getAppContext().doLogin();
                        break;
                    case "UPDATE_LOCATION":
                        // Schedules a single immediate run of SendMyLocationService. Because
                        // replace-current is false, a job already pending under the same tag is
                        // kept rather than restarted. mustSchedule throws if the dispatcher cannot
                        // schedule the job.
                        FirebaseJobDispatcher sendMyLocationDispacher = new FirebaseJobDispatcher(new GooglePlayDriver(RenvaTroMessagingService.this));

                        Job sendMyLocationJob = sendMyLocationDispacher.newJobBuilder()
                                .setService(SendMyLocationService.class)
                                .setTag("sendMyLocationService")
                                .setRecurring(false)
                                .setReplaceCurrent(false)
                                .setTrigger(Trigger.NOW)
                                .build();
                        sendMyLocationDispacher.mustSchedule(sendMyLocationJob);
                        break;
                    case "ALARM_STOP":
                        // The background alarm service is stopped before the foreground activity
                        // is checked, so it is stopped even when no alarm screen is showing.
                        RenvaTroApplication.getAppContext().stopAlarmBackgroundService();
                        try {
                            RenvaTroApplication.AlarmActivityInterface alarmActivity = RenvaTroApplication.getAppContext().getCurrentAlarmActivity();
                            // The stop request and the ALARM STOP event packet are sent only when
                            // an alarm activity is currently registered with the application.
                            if (alarmActivity != null) {
                                alarmActivity.onForceStopRequested();
                                // Each stop opens a new send queue for the alarm handler path, and
                                // the packet is then sent on that queue's id.
                                queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
                                packetId = RenvaTroApplication.getAppContext().getPacketid();
                                EventPacket eventPacket = new EventPacket(null, new Date().getTime(), "ALARM STOP", packetId,
                                        0, "SPAC", ToolBox.getDeviceImei(this), "0", "0", "0", "OFF", Math.round(ToolBox.getBatteryLevel(getApplicationContext())), 0, "5", "", "", "", "", "");

                                SendPacketService.getInstance().sendPacket(eventPacket, queueId);
                            }
                        } catch (Exception ignore) {
                        }
                        break;
                    case "INBOX_MESSAGE":
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INBOX));
                        // The unread counter is a read-then-write. A missing key starts at 0, so
                        // the first message stores 1. apply() writes to disk asynchronously.
                        SharedPreferences mPrefs = getSharedPreferences("PREF_INBOX", Context.MODE_PRIVATE);
                        int mInboxUnread = mPrefs.getInt("INBOX_UNREAD", 0);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putInt("INBOX_UNREAD", mInboxUnread + 1);
                        editor.apply();

                        // Posts an empty Message on the default EventBus, which lets subscribers
                        // in the app react to the new inbox item.
                        EventBus.getDefault().post(new Message());

                        playRingtone();
                        break;
                    case "EVENT_IM_HERE":
                        // A system-wide NOTIFICATION_FILTER broadcast carrying showBadge is sent
                        // after the unread flag is set.
                        RenvaTroApplication.getAppContext().setHereNotificationUnread(true);

                        Intent it;
                        Intent notificationFilter = new Intent("NOTIFICATION_FILTER");
                        notificationFilter.putExtra("showBadge", true);
                        getApplication().sendBroadcast(notificationFilter);

                        it = new Intent(getApplicationContext(), EventosEstoyAquiActivity.class);
                        it.putExtra(AppParams.EXTRA_FROM_NOTIFICATION, true);

                        TaskStackBuilder stackBuilderHere = TaskStackBuilder.create(this);
                        stackBuilderHere.addParentStack(EventosEstoyAquiActivity.class);

                        // Adds the Intent that starts the Activity to the top of the stack
                        stackBuilderHere.addNextIntent(it);
                        // Request code 0 with FLAG_UPDATE_CURRENT means every IM_HERE notification
                        // shares one PendingIntent, and its extras are refreshed on each push.
                        PendingIntent hereIntent = stackBuilderHere.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                        Uri soundUriHere = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        NotificationHelper notificationHelperHere = new NotificationHelper(this);
                        // Title and body come straight from the "title" and "body" data keys. A
                        // missing key yields null text.
                        NotificationCompat.Builder hereNotification = notificationHelperHere.getEventNotificationChannel(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));

                        hereNotification.setSmallIcon(R.drawable.ic_notif_estoy_aqui)
                                .setSound(soundUriHere)
                                .setContentIntent(hereIntent);

                        NotificationManager notificationManagerHere = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        String notificationIdStrHere = String.valueOf(new Date().getTime());
                        // The id is the last five digits of the millisecond clock. For example, a
                        // time ending in …98765 gives 98765, and one ending in …00042 gives 42.
                        // Ids therefore stay in 0–99999, and a later notification replaces an
                        // earlier one only when those digits match.
                        notificationManagerHere.notify(Integer.valueOf(notificationIdStrHere.substring(notificationIdStrHere.length() - 5)), hereNotification.build());
                        break;
                    case "SENDLOG":
                        sendLog();
                        break;
                    case "SURVEY":
                        // Surveys without an id_survey key are ignored, so sendSurveyNotification
                        // can rely on that key being present.
                        if (remoteMessage.getData().containsKey("id_survey")) {
                            sendSurveyNotification(remoteMessage.getData());
                        }
                        break;
                }
            }
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Plays the bundled raw "push" sound once through the ringtone API. getRingtone can return
     * null when the URI cannot be played, hence the check.
     */
    private void playRingtone() {
        Uri ringURI = Uri.parse("android.resource://" + getPackageName() + "/raw/push");
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), ringURI);
        if (r != null) {
            r.play();
        }
    }

    /**
     * Builds and posts a survey notification whose tap opens ShowWebViewActivity on the survey
     * page. Before that, it broadcasts NOTIFICATION_FILTER with a poll_id flag.
     */
    private void sendSurveyNotification(Map<String, String> map) {
        Intent notificationFilter = new Intent("NOTIFICATION_FILTER");
        notificationFilter.putExtra("poll_id", true);
        getApplication().sendBroadcast(notificationFilter);

        // Subject and body default to empty strings, so the notification still builds when the
        // push omits them.
        String sSubject = "";
        String sBody = "";


        if (map.containsKey("subject_survey")) {
            sSubject = map.get("subject_survey");
        }

        if (map.containsKey("body_survey")) {
            sBody = map.get("body_survey");
        }
        // Only the survey id is URL-encoded here. The IMEI and token come from the application's
        // global and config data and are inserted as they are.
        String surveyUrl = NetworkUtilities.getBaseUrl() + String.format("/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s", Uri.encode(map.get("id_survey")), RenvaTroApplication.getAppGlobalData().getImei(), RenvaTroApplication.getAppConfigData().getAwccUserToken());

        NotificationHelper notificationHelper;

        Intent it = new Intent(getApplicationContext(), ShowWebViewActivity.class);
        it.putExtra("from_activity", "act_notification_poll");
        it.putExtra("EXTRA_URL", surveyUrl);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The back stack reuses EventosEstoyAquiActivity as parent, the same one the IM_HERE
        // notification uses.
        stackBuilder.addParentStack(EventosEstoyAquiActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(it);
        // The request code follows the survey URL, so each survey's notification keeps its own
        // tap target instead of FLAG_UPDATE_CURRENT giving it the latest survey's URL.
        PendingIntent surveyPendingIntent = stackBuilder.getPendingIntent(surveyUrl.hashCode(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationHelper = new NotificationHelper(this);
        NotificationCompat.Builder notification = notificationHelper.getEventNotificationChannel(sSubject, sBody);

        notification.setSmallIcon(R.drawable.icon_polls_list)
                .setSound(soundUri)
                .setContentIntent(surveyPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String notificationIdStr = String.valueOf(new Date().getTime());

        // Uses the same five-digit time-based id scheme as the IM_HERE notification.
        notificationManager.notify(Integer.valueOf(notificationIdStr.substring(notificationIdStr.length() - 5)), notification.build());
    }

    /**
     * Schedules one immediate, non-recurring run of SendLogsService, following the same dispatcher
     * pattern as the location job.
     */
    private void sendLog() {
        FirebaseJobDispatcher sendLogsDispacher = new FirebaseJobDispatcher(new GooglePlayDriver(RenvaTroMessagingService.this));

        Job sendLogsJob = sendLogsDispacher.newJobBuilder()
                .setService(SendLogsService.class)
                .setTag("sendLogsService")
                .setRecurring(false)
                .setReplaceCurrent(false)
                .setTrigger(Trigger.NOW)
                .build();
        sendLogsDispacher.mustSchedule(sendLogsJob);
    }

    @Override
    public void onNewToken(String s) {
        // Called whenever Firebase issues a new registration token.
        super.onNewToken(s);
        Log.d("PUSH", "Refreshed token: " + s);
        RenvaTroApplication.getAppContext();
        // Stores the token in the app's global data so other code can read it.
        RenvaTroApplication.getAppGlobalData().setPushToken(s);
    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the superclass teardown.
        super.onDestroy();
    }
}
