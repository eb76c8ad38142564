package com.renvatro.android.smartpanicsNG.features.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The SMS text of an alarm and the trusted contacts each alarm texts, kept per alarm name.
 */
public class AlarmUtils {

    private static final String CONTACTS_PREFERENCES_NAME = "ALARM_CONTACTS";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(CONTACTS_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * R.string.sms_alarm_active_android with the alarm's shown name, the app name and the current
     * date and time filled in, followed by "lat,lon".
     */
    public static String createAlarm(String lat, String lon, String alarm, Context context) {
        String alarmName;
        if (alarm.equals(Constants.SOS) || alarm.equals(Constants.SOS_TIMER)) {
            alarmName = Constants.SOS;
        } else if (alarm.equals(Constants.FIRE)) {
            alarmName = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")
                    ? context.getString(R.string.fire) : RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
        } else if (alarm.equals(Constants.ASSISTANCE)) {
            alarmName = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")
                    ? context.getString(R.string.assistance) : RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
        } else {
            alarmName = alarm;
        }
        String date = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(new Date());
        return context.getString(R.string.sms_alarm_active_android).replace("_ALARM", alarmName)
                .replace("_APPNAME", context.getString(R.string.app_name)).replace("_DATE", date) + lat + "," + lon;
    }

    /**
     * Texts the alarm's SMS (createAlarm at lat,lon) to each of its contacts, with every "+" removed
     * from the number, and logs a row per contact.
     */
    public static void sendSmsToContacts(Activity activity, String alarm, String lat, String lon) {
        String smsMessage = createAlarm(lat, lon, alarm, activity);
        for (Contact contact : getContacts(alarm)) {
            String number = contact.getNumber().replace("+", "");
            // The yyyyMMddHHmmss stamp is split into its 8-digit date and 6-digit time parts for
            // the log entry.
            String currentDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            try {
                SmsSender.sendSMS(activity, number, smsMessage, 1);
                new ReadWriteLog().writeOnLog("SEND SMS TO CONTACT " + contact.getName() + " (" + number + ")",
                        currentDate.substring(0, 8), currentDate.substring(8, 14), "", "", "");
            } catch (Exception ex) {
                new ReadWriteLog().writeOnLog("ERROR SENDING SMS TO CONTACT " + contact.getName() + " (" + number + ")",
                        currentDate.substring(0, 8), currentDate.substring(8, 14), "", "", "");
            }
        }
    }

    /**
     * The contacts the alarm texts; an empty list when none were chosen.
     */
    public static List<Contact> getContacts(String alarm) {
        String json = getPreferences().getString(alarm, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<Contact>>() {}.getType());
    }

    public static void setContacts(String alarm, List<Contact> contacts) {
        getPreferences().edit().putString(alarm, new Gson().toJson(contacts)).apply();
    }
}
