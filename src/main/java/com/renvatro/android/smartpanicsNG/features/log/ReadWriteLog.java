package com.renvatro.android.smartpanicsNG.features.log;

import android.database.Cursor;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.database.DataHelper;
import com.renvatro.android.smartpanicsNG.utils.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes rows to and reads rows from the "log" table; every write builds a SQL values string by
 * hand, so each field must be quoted or stripped of single quotes before it is joined in.
 */
public class ReadWriteLog {

    /**
     * Método para escribir un log en BD
     * Recibe como parámetros el nombre del log, el día, hora, acción que se produjo,
     * el packetID del cual se produjo, y el Json
     *
     * @param name String nombre
     * @param day String día
     * @param time String hora
     * @param actionName String acción que se produjo
     * @param packetID String Id del paquete
     */
    public void writeOnLog(String name, String day, String time, String actionName, String eventType, String packetID, String json){
        try {
            DataHelper db = new DataHelper(RenvaTroApplication.getAppContext());
            // Values must follow the column order name, day, hour, action, alarmCode, packetid,
            // json. Name and eventType keep quotes by doubling them; action, packetID and json
            // lose them entirely. A null argument throws inside the try, and the row is skipped.
            db.insert("log",
                    "name, day, hour, action, alarmCode, packetid, json",
                    "'" + name.replace("'","''") + "','" + day + "','" + time + "','" + actionName.replace("'","") + "','"+ eventType.replace("'","''") +"','" + packetID.replace("'","") + "','"+ json.replace("'","") +"'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the seven-argument form, but it writes an empty json column and also echoes the
     * action to logcat.
     */
    public void writeOnLog(String name, String day, String time, String actionName, String eventType, String packetID){
        Log.d("LOG", actionName);
        try {
            DataHelper db = new DataHelper(RenvaTroApplication.getAppContext());
            db.insert("log",
                    "name, day, hour, action, alarmCode, packetid, json",
                    "'" + name.replace("'","''") + "','" + day + "','" + time + "','" + actionName.replace("'","") + "','"+ eventType.replace("'","''") +"','" + packetID.replace("'","") + "',''");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * writeOnLog(String) doubles the quotes for the SQL literal; an input of ab'c reaches the
     * table as ab'c.
     */
    public void writeLogAndDebug(String name) {
        Log.d("LOG", name);
        writeOnLog(name);
    }

    /**
     * Método para escribir un log en BD
     * Recibe como parámetros el nombre del log
     * Se asigna automáticamente el día y hora en que se guarda este mensaje
     *
     * @param name nombre del Log
     */
    public void writeOnLog(String name) {
        // Doubling quotes is what keeps the literal valid; name is joined in without any other
        // escaping.
        if(name.contains("'")) {
            name = name.replace("'", "''");
        }
        Log.d("LOG", name);
        // A 14-digit stamp with Locale.US keeps ASCII digits, so substring(0,8) gives the day,
        // e.g. 20240105, and substring(8,14) gives the time, e.g. 093007.
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        try {
            DataHelper db = new DataHelper(RenvaTroApplication.getAppContext());
            db.insert("log",
                    "name, day, hour, action, alarmCode, packetid, json",
                    "'" + name + "','" + currentDateTimeString.substring(0,8) + "','" +
                            currentDateTimeString.substring(8,14) + "','','','',''");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Método para obtener los logs del sistema desde la BD
     *
     * @return Lista de logs
     */
    public List<com.renvatro.android.smartpanicsNG.domain.log.Log> readFromLog(int width) {
        List<com.renvatro.android.smartpanicsNG.domain.log.Log> logsList = new ArrayList<>();
        DataHelper db = new DataHelper(RenvaTroApplication.getAppContext());
        Cursor logCursor;
        String selectQuery;
        if(width != -1) {
            // [action] is bracket-quoted in SQL, and the result column is still named "action" for
            // getColumnIndex below.
            selectQuery = "SELECT case when length(name) > 500 then substr(name,1,500) || '...' else name end name, day,hour, [action] ,alarmCode,packetid,case when length(json) > 500 then substr(json,1,500) || '...' else json end json FROM log ORDER BY id DESC LIMIT 100";
            logCursor = db.getDb().rawQuery(selectQuery, null);
        }else{
            selectQuery = "SELECT case when length(name) > 500 then substr(name,1,500) || '...' else name end name, day,hour, [action] ,alarmCode,packetid,case when length(json) > 500 then substr(json,1,500) || '...' else json end json FROM log";
            logCursor = db.getDb().rawQuery(selectQuery, null);
        }

        // On an empty table moveToFirst is false, and an empty list is returned.
        if (logCursor.moveToFirst())
        {
            do{
                logsList.add(new com.renvatro.android.smartpanicsNG.domain.log.Log(
                        logCursor.getString(logCursor.getColumnIndex("name")),
                        logCursor.getString(logCursor.getColumnIndex("day")),
                        logCursor.getString(logCursor.getColumnIndex("hour")),
                        logCursor.getString(logCursor.getColumnIndex("action")),
                        logCursor.getString(logCursor.getColumnIndex("alarmCode")),
                        logCursor.getString(logCursor.getColumnIndex("packetid")),
						logCursor.getString(logCursor.getColumnIndex("json"))
						));
            } while (logCursor.moveToNext());
        }
        // The cursor and the helper are closed only on this path; an exception thrown while
        // reading skips both.
        if (logCursor != null && !logCursor.isClosed()){
            logCursor.close();
        }
        db.close();
        return  logsList;
    }

    /**
     * Método para escribir en el log que se presionó una alarma
     *
     * @param name nombre de la alarma
     * @param packetID del evento
     */
    public void logClickAlarm(String name, String eventType, String packetID) {
        // Every log* helper stamps the row with the current device time in the same 8+6 digit
        // split.
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        writeOnLog(name, currentDateTimeString.substring(0,8), currentDateTimeString.substring(8,14), "CLICK ALARM: "
                + name, eventType, packetID);
    }

    /**
     * Método para escribir en el log cuando se cambia un valor en Settings.
     * El mensaje que se guarda es sobre el valor que se cambió, no el valor mismo
     *
     * @param settingName valor que se cambió
     */
    public void logSettingsChange(String settingName) {
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // A settings change has no eventType or packetID, so both are passed as empty strings.
        writeOnLog(settingName, currentDateTimeString.substring(0,8), currentDateTimeString.substring(8,14),
                "SETTING VALUE CHANGED: " + settingName, "", "");
    }

    /**
     * Método para escribir en el log que se presionó una alarma, pero esta se hizo mediante
     * el widget
     *
     * @param name nombre de la alarma
     */
    public void logWidgetClickAlarm(String name, String eventType, String packetID) {
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        writeOnLog(name, currentDateTimeString.substring(0,8), currentDateTimeString.substring(8,14), "WIDGET CLICK ALARM: "
                + name, eventType, packetID);
    }

    /**
     * Método para escribir en el log que se canceló un evento
     *
     * @param name nombre que se obtuvo previamente al cancelar
     */
    public void logClickCancelAlarm(String name, String eventType, String packetID) {
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        writeOnLog(name, currentDateTimeString.substring(0,8), currentDateTimeString.substring(8,14), "CLICK CANCEL ALARM: "
                + name, eventType, packetID);
    }

    /**
     * Método para guardar en el log el momento en el que se envió un mensaje
     *
     * @param name nombre del mensaje
     * @param packetID del mensaje
     */
    public void logSendMessageAlarm(String name, String eventType, String packetID) {
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        writeOnLog(name, currentDateTimeString.substring(0,8), currentDateTimeString.substring(8,14), "SEND SMS ALARM: "
                + name, eventType, packetID);
    }

    public void logErrorSendMessageAlarm(String name, String eventType, String packetID) {
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        writeOnLog(name, currentDateTimeString.substring(0,8), currentDateTimeString.substring(8,14), "ERROR SENDING SMS ALARM: "
                + name, eventType, packetID);
    }

    /**
     * Método para guardar en el Log el error de conexión con el servicio de login
     */
    public void logErrorLogin() {
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // Uses the seven-argument overload with an empty name and an empty json.
        writeOnLog("", currentDateTimeString.substring(0,8), currentDateTimeString.substring(8,14), "ERROR CONNECTING LOGIN SERVICE", "", "", "");
    }

    /**
     * Método para eliminar todos los logs del sistema
     *
     */
    public void deleteLog() {
        try {
            DataHelper db = new DataHelper(RenvaTroApplication.getAppContext());
            db.deleteAll("log");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logGoogleApiKey(String key) {
        String currentDateTimeString =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // The key is stored Base64-encoded in the action text, using the platform default charset
        // for getBytes.
        String keyCoded = Base64.encodeBytes(key.getBytes());
        writeOnLog("GOOGLE API KEY", currentDateTimeString.substring(0,8), currentDateTimeString.substring(8,14), "ACTUAL GOOGLE API KEY: " + keyCoded , "", "");
    }

}
