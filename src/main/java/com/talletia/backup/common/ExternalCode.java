/*
 * Converts MMS messages between the system MMS store and encoded PDU bytes: composePdu loads a
 * stored message and encodes it, and insertPdu parses encoded bytes and persists the result under
 * a content uri. When the direct PduParser constructor or the persist call throws
 * NoSuchMethodError, insertPdu retries through createPduParser and persistPduReflectively. Those
 * two helpers print any failure and return null rather than throwing. Each PduPersister obtained
 * here is released in a finally block once its work is done. Two small helpers return the path of
 * the first non-removable storage volume and the recipient address of an SMS.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ExternalCode {

    /*
     * Creates a PduParser reflectively through its first public constructor,
     * passing the data stream and the parse-content flag.
     */
    public static PduParser createPduParser(byte[] pduDataStream, boolean mParseContent) {
        PduParser parser = null;
        try {
            // The class is looked up by name at run time, so whatever public constructor the
            // runtime's PduParser actually has can be invoked, even if it is not the one this code
            // was compiled against.
            Class<?> cla = Class.forName("com.google.android.mms.pdu.PduParser");
            Constructor<?>[] cla_E = cla.getConstructors();
            // With no public constructor, or when newInstance fails, parser stays null, and a
            // caller's parse() call then throws NullPointerException, which insertPdu catches as a
            // parse failure.
            if (cla_E.length > 0) {
                // getConstructors returns constructors in no particular order, so index 0 is
                // whichever one the runtime lists first, and newInstance throws if its parameters
                // do not accept a byte array and a boolean.
                parser = (PduParser) cla_E[0].newInstance(pduDataStream, mParseContent);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return parser;
    }

    /*
     * Persists a GenericPdu reflectively through the five-argument
     * persist(GenericPdu, Uri, boolean, boolean, HashMap) method.
     * Returns null if the call fails.
     */
    public static Uri persistPduReflectively(PduPersister persister, GenericPdu pdu, Uri uri,
            boolean createThreadId, boolean groupMmsEnabled, HashMap<Uri, InputStream> preOpenedFiles) {
        Uri resultUri = null;
        try {
            Class<?> pduPersiter = Class.forName("com.google.android.mms.pdu.PduPersister");

            // getMethod matches only a public method with exactly these five parameter types,
            // using primitive boolean rather than Boolean.
            Method persister_M = pduPersiter.getMethod("persist", new Class[] {
                    GenericPdu.class, Uri.class, boolean.class, boolean.class, HashMap.class });

            // The booleans are boxed for invoke and unboxed by reflection; an exception thrown
            // inside persist arrives wrapped in InvocationTargetException, is printed by the
            // catch, and leaves the result null.
            resultUri = (Uri) persister_M.invoke(persister, pdu, uri, createThreadId,
                    groupMmsEnabled, preOpenedFiles);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return resultUri;
    }

    /**
     * Loads a single pdu from the database and composes it into its encoded
     * byte form. Returns null for inbox messages of an unsupported type.
     */
    public static byte[] composePdu(Context context, Uri uri, Cursor cursor, boolean bInbox) throws Exception {
        byte[] pdu = null;
        GenericPdu genericPdu = null;
        // Obtained before the try so that the finally block releases it whichever branch runs or
        // throws.
        PduPersister persister = PduPersister.getPduPersister(context);
        try {

            if (bInbox) {
                // m_type is read from the cursor's current row, so the caller must have moved the
                // cursor to the message that uri names.
                int pduType = cursor.getInt(cursor.getColumnIndex("m_type"));
                Log.d("export1Pdu", "inbox,m_type:" + pduType);
                // Only notification and retrieve-confirmation types are composed; any other inbox
                // type leaves pdu null, and null is returned.
                if (pduType == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
                    genericPdu = (NotificationInd) persister.load(uri);
                    PduComposer composer = new PduComposer(context, genericPdu);
                    pdu = composer.make();
                } else if (pduType == PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF) {
                    genericPdu = (RetrieveConf) persister.load(uri);
                    PduComposer composer = new PduComposer(context, genericPdu);
                    pdu = composer.make();
                } else {
                    Log.d("export1Pdu", "pduMid:null");
                }
            }
            // non-inbox messages are loaded as SendReq
            else {
                // The cast throws ClassCastException if the stored message is not a send request;
                // the exception reaches the caller after the persister has been released.
                genericPdu = (SendReq) persister.load(uri);
                PduComposer composer = new PduComposer(context, genericPdu);
                pdu = composer.make();
            }
        } catch (Exception e) {

            throw e;
        } finally {
            if (persister != null) {
                persister.release();
            }
        }

        return pdu;
    }

    /**
     * Returns the path of the first non-removable storage volume, or null if
     * there is none.
     */

    public static String getInternalStoragePath(Context context) {

        StorageManager mStorageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        String internalPath = null;
        StorageVolume[] volumes = mStorageManager.getVolumeList();
        for (int i = 0; i < volumes.length; i++) {

            // The first volume not marked removable wins, so the result follows the order of
            // getVolumeList; null is returned when the list is empty or every volume is removable.
            if (!volumes[i].isRemovable()) {
                internalPath = volumes[i].getPath();
                break;
            }
        }
        return internalPath;
    }

    /**
     * Parses the encoded pdu and persists it under the given uri. Inbox data
     * is parsed as RetrieveConf, falling back to NotificationInd; anything
     * else is parsed as SendReq.
     */
    public static Uri insertPdu(byte[] bpdu, Uri pdu_uri, Context context) throws Exception {
        SendReq sendReq = null;
        NotificationInd ind = null;
        RetrieveConf retriveConf = null;
        Uri ret_uri = null;
        Log.d("insetPdu", "msgUri = " + pdu_uri.toString());

        // Uri equality compares the full string, so only the bare inbox uri takes this branch; an
        // inbox uri with an appended id goes down the SendReq path.
        if (pdu_uri.equals(Uri.parse("content://mms/inbox"))) {

            try {
                // A notification PDU parses successfully but fails this cast with
                // ClassCastException; the generic catch turns that into null, so the
                // NotificationInd attempt below runs.
                retriveConf = (RetrieveConf) new PduParser(bpdu, false).parse();
            } catch (NoSuchMethodError e) {
                try {
                    retriveConf = (RetrieveConf) createPduParser(bpdu, false).parse();
                } catch (Exception e2) {
                    Logging.d("parse RetrieveConf exception mms inbox:" + e.getMessage());
                    retriveConf = null;
                }
            } catch (Exception e) {
                Logging.d("parse RetrieveConf exception mms inbox:" + e.getMessage());
                retriveConf = null;
            }
            if (retriveConf == null) {
                try {
                    // The bytes are parsed again from the start; if this cast also fails, both
                    // retriveConf and ind stay null, and null is what gets passed to persist.
                    ind = (NotificationInd) new PduParser(bpdu, false).parse();
                } catch (NoSuchMethodError e) {
                    try {
                        ind = (NotificationInd) createPduParser(bpdu, false).parse();
                    } catch (Exception e2) {
                        Logging.d("parse NotificationInd exception mms inbox:" + e.getMessage());
                        ind = null;
                    }
                } catch (Exception e) {
                    Logging.d("parse pdu NotificationInd mms inbox:" + e.getMessage());
                    ind = null;
                }
            }

        } else {
            // fall back to the reflective constructor when the single-argument one is missing
            try {
                sendReq = (SendReq) new PduParser(bpdu, false).parse();
            } catch (NoSuchMethodError e) {
                try {
                    sendReq = (SendReq) createPduParser(bpdu, false).parse();
                } catch (Exception e2) {
                    Logging.d("parse SendReq exception mms inbox:" + e.getMessage());
                    sendReq = null;
                }
            } catch (Exception e) {
                Logging.d("parse SendReq exception mms inbox:" + e.getMessage());
                sendReq = null;
            }
        }

        // Acquired only after parsing has finished, and released in the finally block even if
        // persist throws.
        PduPersister pPersister = PduPersister.getPduPersister(context);
        try {
        if (pdu_uri.equals(Uri.parse("content://mms/inbox"))) {
            try {
                // Parsing sets at most one of retriveConf and ind, so this picks whichever
                // succeeded; by persistPduReflectively's parameter names, true, false and null are
                // createThreadId, groupMmsEnabled and preOpenedFiles.
                ret_uri = pPersister.persist((retriveConf != null) ? retriveConf : ind,
                        pdu_uri, true, false, null);
            } catch (NoSuchMethodError e) {
                // fall back to the five-argument persist method
                ret_uri = persistPduReflectively(pPersister,
                        (retriveConf != null) ? retriveConf : ind, pdu_uri, true, false, null);
            }

        } else {
            try {
                // A null sendReq from a failed parse is passed through unchanged, and the outcome
                // is left to persist.
                ret_uri = pPersister.persist(sendReq, pdu_uri, true, false, null);
            } catch (NoSuchMethodError e) {
                ret_uri = persistPduReflectively(pPersister, sendReq, pdu_uri, true, false,
                        null);
            }
        }
        } finally {
            if (pPersister != null) {
                pPersister.release();
            }
        }
        return ret_uri;
    }

    /*
     * Returns the destination address of the message.
     */
    public static String getRecipientAddress(SmsMessage mSmsMessage) {
        
        return mSmsMessage.getRecipientAddress();
    }

}
