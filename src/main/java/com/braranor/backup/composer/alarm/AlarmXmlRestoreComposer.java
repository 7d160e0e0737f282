/*
 * Restores alarms from parsed nodes. isRemote loads the node list for outPath through
 * TDCompatibleTools and reports whether it got one, so prepareOutputDir needs it to have returned
 * true first. prepareOutputDir casts each node to Alarm, turns it into a ContentValues row and
 * inserts it through AlarmDBBackup, then passes the last insert result to finish and returns what
 * finish gives.
 */
package com.braranor.backup.composer.alarm;

import android.content.ContentValues;
import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.TDCompatibleTools;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.AlarmDBBackup;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.backup.format.td.Alarm;
import com.braranor.backup.format.td.SuperNode;

import java.util.List;

public class AlarmXmlRestoreComposer extends Composer {
    private List<SuperNode> nodes = null;

    public AlarmXmlRestoreComposer(Context context) {
        super(context);
        dataType = DataType.ALARM;
    }

    /**
     * The column names are written here as literal strings, one per Alarm getter, so any change to
     * the alarm table's columns has to be made here too.
     */
    private ContentValues toContentValues(Alarm alarm) {
        ContentValues cv = new ContentValues();
        cv.put("hour", alarm.getHour());
        cv.put("minutes", alarm.getMinutes());
        cv.put("daysofweek", alarm.getDaysOfWeek());
        cv.put("alarmtime", alarm.getAlarmTime());
        cv.put("enabled", alarm.getEnabled());
        cv.put("vibrate", alarm.getVibrate());
        cv.put("message", alarm.getMessage());
        cv.put("alert", alarm.getAlert());
        cv.put("snooze", alarm.getSnooze());
        cv.put("duration", alarm.getDuration());
        cv.put("delay", alarm.getDelay());
        cv.put("vibrate_only", alarm.getVibrateOnly());
        cv.put("volume", alarm.getVolume());
        cv.put("crescendo", alarm.getCrescendo());
        cv.put("name", alarm.getName());
        // silent_mode_alarm is written only when isPrimaryOptionOn holds. Otherwise the column is left
        // out of the row.
        if (CommonFunctions.isPrimaryOptionOn()) {
            cv.put("silent_mode_alarm", "1");
        }
        return cv;
    }

    @Override
    public int prepareOutputDir() {
        DBBackup dbOp = new AlarmDBBackup(this);
        int sum = 0;
        // Every node is cast to Alarm, so a node of another type throws ClassCastException. sum
        // keeps only the latest insert result. Each result other than 8193 calls finish at once,
        // but the loop still goes on to the remaining nodes.
        for (int i = 0; i < nodes.size(); i++) {
            sum = dbOp.insertRow(toContentValues((Alarm) nodes.get(i)));
            if (sum != 8193) {
                dbOp.finish(sum);
            }
        }
        // With an empty list, nothing is inserted and finish receives 0.
        return dbOp.finish(sum);
    }

    @Override
    public String getSubFolder() {
        // The folder name is looked up from TDCompatibleTools for ALARM rather than fixed here.
        return TDCompatibleTools.getFolderName(dataType);
    }

    @Override
    public boolean isRemote() {
        nodes = TDCompatibleTools.loadSuperNodes(outPath, dataType);
        return nodes != null;
    }
}
