package com.renvatro.android.smartpanicsNG.helper;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.database.DataHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes every row of the log table to a text file in the background, oldest first, one
 * tab-separated line per row (day, hour, name, action, alarmCode, packetid, json). The result is
 * true when the file was written.
 */
public class AsyncLogToFileTask extends AsyncTask<Void, Void, Boolean> {

    private final File file;

    public AsyncLogToFileTask(File file) {
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        DataHelper db = new DataHelper(RenvaTroApplication.getAppContext());
        Cursor cursor = db.getDb().rawQuery("SELECT day, hour, name, action, alarmCode, packetid, json FROM log ORDER BY id", null);
        try (FileWriter writer = new FileWriter(file)) {
            while (cursor.moveToNext()) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (i > 0) {
                        line.append('\t');
                    }
                    line.append(cursor.getString(i));
                }
                writer.write(line.append('\n').toString());
            }
            return true;
        } catch (IOException e) {
            Log.e("@-AsyncLogToFileTask", "cannot write " + file, e);
            return false;
        } finally {
            cursor.close();
            db.close();
        }
    }
}
