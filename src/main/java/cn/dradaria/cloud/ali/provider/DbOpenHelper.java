package cn.dradaria.cloud.ali.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper that creates the table holding the transfer tasks.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    public static final String KEY_ID = "_id";
    public static final String KEY_REQUESTID = "request_id";
    public static final String KEY_TASKID = "task_id";
    /**
     * KYE_SOURCE is the name that other classes use, so it has to keep this spelling.
     */
    public static final String KYE_SOURCE = "source";
    public static final String KEY_TARGET = "target";
    public static final String KEY_PERSECOND = "per_second";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TASKCODE = "status_task_code";
    public static final String KEY_POLICY = "policy";
    public static final String KEY_ISDIR = "is_dir";
    public static final String KEY_CURRENTSIZE = "current_size";
    public static final String KEY_TOTALSIZE = "total_size";
    /**
     * This column set must match results_columns in ALiTransferProvider, or queries on a new
     * column will be rejected.
     */
    public static final String KEY_TASKTIMESECOND = "task_time_second";

    /**
     * The table name for the transfer tasks.
     */
    public static final String DATABASE_TABLE = "transfer";

    /**
     * The SQL used to create the transfer table.
     */
    public static final String CREATE_TRANSFER_TABLE = "CREATE TABLE IF NOT EXISTS transfer(" + KEY_ID
            + " INT, " + KEY_REQUESTID + " TEXT," + KEY_TASKID + " TEXT," + KYE_SOURCE + " TEXT," + KEY_TARGET
            + " TEXT," + KEY_PERSECOND + " INT," + KEY_TYPE + " INT," + KEY_TASKCODE + " INT," + KEY_POLICY
            + " INT," + KEY_ISDIR + " INT," + KEY_CURRENTSIZE + " TEXT," + KEY_TOTALSIZE + " TEXT,"
            + KEY_TASKTIMESECOND + " TEXT" + ")";

    /**
     * The database name used within this application.
     */
    private static final String DB_NAME = "aLiTransfer.db";

    /**
     * The current version of the database used within this application.
     */
    private static final int DB_VERSION = 3;

    public DbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this statement harmless if the table is already there.
        db.execSQL(CREATE_TRANSFER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
