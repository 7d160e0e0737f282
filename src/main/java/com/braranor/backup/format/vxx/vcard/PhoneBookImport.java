/*
 * Imports contacts from a vCard file at a content URI into the device's contacts provider,
 * returning an int status code. importVCard can first delete every raw contact. It then reads the
 * file once with an entry counter and a source detector, and if entries exist it reads it again
 * with an entry constructor whose handlers commit each entry and report progress. Every read tries
 * the vCard 2.1 parser and falls back to 3.0, reopening the stream each time. cancel() and the
 * import share the current parser fields and the stopRequested flag, which importVCard clears on
 * its cancel, empty and parse-failure paths.
 */
package com.braranor.backup.format.vxx.vcard;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;
import com.braranor.vcard.VCardConfig;
import com.braranor.vcard.VCardEntryConstructor;
import com.braranor.vcard.VCardEntryCounter;
import com.braranor.vcard.VCardInterpreter;
import com.braranor.vcard.VCardInterpreterCollection;
import com.braranor.vcard.VCardParser_V21;
import com.braranor.vcard.VCardParser_V30;
import com.braranor.vcard.VCardSourceDetector;
import com.braranor.vcard.exception.VCardException;
import com.braranor.vcard.exception.VCardNestedException;
import com.braranor.vcard.exception.VCardNotSupportedException;
import com.braranor.vcard.exception.VCardVersionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class PhoneBookImport {
    /**
     * Kept as fields so cancel() can reach the parser currently running; each parse call replaces
     * them with a new instance.
     */
    private VCardParser_V21 v21Parser;
    private VCardParser_V30 v30Parser;
    private List<String> failedUris;
    private ContentResolver resolver;
    private Context context;
    private Composer composer;
    private Account account;
    /**
     * Set by cancel() and passed into every parse call.
     */
    private boolean stopRequested;
    private static final String CLASS_NAME = "ImportVCardActivity";

    public PhoneBookImport(Composer composer) {
        this.composer = composer;
        context = composer.getContext();
        resolver = context.getContentResolver();
    }

    /**
     * A null list turns recording off.
     */
    private void recordFailure(Uri uri, List<String> list) {
        if (list != null) {
            list.add(uri.toString());
        }
    }

    // Tries vCard 2.1 first and falls back to 3.0 when the version does not match.
    private boolean parseAny(Uri uri, String charset, VCardInterpreter vCardInterpreter, VCardSourceDetector vCardSourceDetector)
            throws IOException, VCardException {
        try {
            parseV21(uri, charset, vCardInterpreter, vCardSourceDetector);
        } catch (VCardVersionException e) {
            parseV30(uri, charset, vCardInterpreter);
        }
        // Reaching here means one of the two versions parsed; failures arrive only as exceptions.
        return true;
    }

    /**
     * Turns IO and vCard errors into false and records the URI. When nested is true, a
     * VCardNestedException is rethrown so the caller can retry with a different setup; with nested
     * false it becomes false like other unsupported input. SQLiteFullException passes through to
     * the caller.
     */
    private boolean parseSafely(Uri uri, String charset, VCardInterpreter vCardInterpreter, VCardSourceDetector vCardSourceDetector,
            boolean nested, List<String> recordList)
            throws VCardNestedException, SQLiteFullException {
        try {
            return parseAny(uri, charset, vCardInterpreter, vCardSourceDetector);
        } catch (IOException e) {
            ASlog.errorTagged(CLASS_NAME, "IOException was emitted: " + e.getMessage());
            recordFailure(uri, recordList);
            return false;
        } catch (VCardNotSupportedException e) {
            if ((e instanceof VCardNestedException) && nested) {
                throw (VCardNestedException) e;
            }
            recordFailure(uri, recordList);
            return false;
        } catch (VCardException e) {
            recordFailure(uri, recordList);
            return false;
        }
    }

    private void parseV30(Uri uri, String charset, VCardInterpreter vCardInterpreter)
            throws IOException, VCardException {
        // Clears what the constructor built during the failed 2.1 attempt so that state does not
        // carry into the 3.0 pass.
        if (vCardInterpreter instanceof VCardEntryConstructor) {

            ((VCardEntryConstructor) vCardInterpreter).clear();
        }
        InputStream inputStream = null;
        try {
            // Opened anew because the 2.1 attempt already consumed its own stream.
            inputStream = resolver.openInputStream(uri);
            v30Parser = new VCardParser_V30();
            v30Parser.parse(inputStream, charset, vCardInterpreter, stopRequested);
        } catch (VCardVersionException e) {
            // Rewrapped as a plain VCardException so parseSafely counts it as an ordinary parse
            // failure.
            throw new VCardException("vCard with unspported version.");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Cancels whichever parsers have been created; stopRequested is set only when at least one of
     * them exists.
     */
    public void cancel() {
        if (v21Parser != null) {

            v21Parser.cancel();
            stopRequested = true;
        }
        if (v30Parser != null) {

            v30Parser.cancel();
            stopRequested = true;
        }
    }

    /**
     * Queries every raw contact id and deletes each by id, checking the composer for cancellation
     * before each row. Returns 8195 on cancel, 8194 on any exception and 8193 when the loop ends.
     * Rows deleted before a cancel stay deleted.
     */
    private int deleteAllContacts() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (composer.isCancelled()) {
                        ASlog.debugTagged(CLASS_NAME, "DeleteAllContact  cancle");
                        return 8195;
                    } else {
                        int uid = cursor.getColumnIndex("_id");
                        String contactId = cursor.getString(uid);
                        String[] args = new String[]{contactId};
                        context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id = ?", args);
                    }
                } while (cursor.moveToNext());
            }
            return 8193;
        } catch (Exception e) {
            ASlog.debugTagged(CLASS_NAME, e.getMessage());
            return 8194;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 8194 for a null URI, a failed parse, an unexpected exception or an uncommitted
     * import; 8195 when cancelled during deletion or import; 8197 when the file holds no entries;
     * 8196 when storage is full; and 8193 on success.
     */
    public int importVCard(Uri uri, boolean deleteExisting) {
        boolean committed = false;
        try {
            if (uri == null) {
                return 8194;
            } else {
                if (deleteExisting) {
                    int ret = deleteAllContacts();
                    // Only a completed deletion, 8193, lets the import go on.
                    if (ret == 8194 || ret == 8195) {
                        return ret;
                    }
                }
                VCardEntryCounter counter = new VCardEntryCounter();
                VCardSourceDetector detector = new VCardSourceDetector();
                // The collection lets a single pass feed both the counter and the detector.
                VCardInterpreterCollection collection = new VCardInterpreterCollection(Arrays.asList(new VCardInterpreter[]{counter, detector}));
                boolean parsed;
                try {
                    // nested is true so a nested-vCard error escapes here and triggers the retry
                    // below.
                    parsed = parseSafely(uri, "iso-8859-1", collection, null, true, null);
                } catch (VCardNestedException ve) {
                    // The retry hands the detector to the parser itself instead of to the
                    // collection, and with nested false a second nested error just yields false.
                    parsed = parseSafely(uri, "iso-8859-1", counter, detector, false, null);
                }
                if (!parsed) {
                    // Cleared so a later import does not start out cancelled.
                    stopRequested = false;
                    return 8194;
                }
                int count = counter.getCount();
                if (count > 0) {
                    // The detector's estimated charset chooses how the second pass decodes text;
                    // when it is null, importWithCommitter keeps iso-8859-1.
                    committed = importWithCommitter(uri, null, detector.getEstimatedCharset(), true, detector, failedUris);
                    // The parse returns normally after a cancel, so the flag is checked here to
                    // report 8195 instead of success.
                    if (stopRequested) {
                        stopRequested = false;
                        return 8195;
                    }
                } else {
                    stopRequested = false;
                    return 8197;
                }
            }
        } catch (SQLiteFullException se) {

            // The provider's message is logged only when it has text.
            if (!TextUtils.isEmpty(se.getMessage())) {
                ASlog.debugTagged(CLASS_NAME, se.getMessage());
            }
            ASlog.debugTagged(CLASS_NAME, "ReadVCF_Impr: SQLiteFullException");
            return 8196;
        } catch (Exception e) {

            if (!TextUtils.isEmpty(e.getMessage())) {
                ASlog.debugTagged(CLASS_NAME, e.getMessage());
            }
            ASlog.debugTagged(CLASS_NAME, "ReadVCF_Impr: Exception");
            return 8194;
        }
        if (committed) {
            return 8193;
        } else {
            return 8194;
        }
    }

    /**
     * Builds a new 2.1 parser bound to the detector for each call; the stream is closed in finally
     * and close errors are ignored.
     */
    private void parseV21(Uri uri, String charset, VCardInterpreter vCardInterpreter, VCardSourceDetector vCardSourceDetector)
            throws IOException, VCardException {
        InputStream inputStream = null;
        try {
            inputStream = resolver.openInputStream(uri);
            v21Parser = new VCardParser_V21(vCardSourceDetector);
            v21Parser.parse(inputStream, charset, vCardInterpreter, stopRequested);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Builds an entry constructor, attaches a handler that commits entries through the resolver
     * and, when showProgress is true, one that advances the composer's progress, then runs a parse
     * that feeds entries to them.
     */
    private boolean importWithCommitter(Uri uri, Account account, String estimatedCharset, boolean showProgress, VCardSourceDetector vCardSourceDetector,
            List<String> list)
            throws Exception {
        // The same vcardType is given to both the constructor and the committer.
        int vcardType = VCardConfig.getVCardTypeFromString("default");
        String charset = "iso-8859-1";
        VCardEntryConstructor constructor;
        if (estimatedCharset != null) {
            charset = estimatedCharset;
            constructor = new VCardEntryConstructor(estimatedCharset, estimatedCharset, false, vcardType, this.account);
        } else {
            constructor = new VCardEntryConstructor(null, null, false, vcardType, this.account);
        }
        constructor.addEntryHandler(new VCardEntryCommitterZte(resolver, this.account, vcardType));
        if (showProgress) {
            constructor.addEntryHandler(new ProgressShower(composer));
        }
        boolean parsed;
        try {
            // nested is false, so a nested-vCard error comes back as false rather than being
            // thrown.
            parsed = parseSafely(uri, charset, constructor, vCardSourceDetector, false, null);
        } catch (Exception e) {
            throw e;
        }
        if (!parsed) {
            return false;
        } else {
            return true;
        }
    }
}
