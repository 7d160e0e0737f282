/*
 * Writes contacts as vCards to an output stream, scoped by the constructor arguments to the
 * contact matching one phone number, an explicit list of raw contact ids, or all contacts. export
 * first calls countContacts and stops early when it is zero, then builds a VCardComposer writing
 * to the stream, initialises it with the scope's selection, checks that it has rows and writes
 * entries one at a time. The backup Composer is polled for cancellation and told of progress after
 * each entry, and the VCardComposer is terminated on every path out of export.
 */
package com.braranor.backup.format.vxx.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;
import com.braranor.vcard.VCardBuilder;
import com.braranor.vcard.VCardComposer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.List;

public class PhoneBookExport {

    private Context context;
    /**
     * The backup Composer that owns this export; in writeEntries and export a parameter or local
     * also named composer refers to the VCardComposer, so this.composer is needed to reach this
     * field.
     */
    private Composer composer = null;
    /**
     * Written only by the all-contacts branch of countContacts, and read by estimateSize.
     */
    private int contactCount;
    private String phoneNumber = null;
    private List<String> rawContactIds = null;

    /**
     * Constructor
     *
     * @param composer
     *            the composerBase object
     * @param number
     *            contact number need backup
     */
    public PhoneBookExport(Composer composer, String number,
                           List<String> rawContactIds) {
        super();
        this.context = composer.getContext();
        this.composer = composer;
        this.phoneNumber = number;
        this.rawContactIds = rawContactIds;
    }

    private VCardComposer createComposer(OutputStream oStream, VCardBuilder.GroupEncoder groupEncoder)throws FileNotFoundException {
        VCardComposer textComposer = new VCardComposer(context, -1073741824, true);
        textComposer.addHandler(textComposer.new HandlerForOutputStream(oStream, groupEncoder));
        return textComposer;
    }

    /**
     * Returns 1 when at least one phone row has exactly this number and 0 otherwise, not the
     * number of matches; matching is on the stored string, so differently formatted numbers do not
     * match.
     */
    private int countByNumber() {

        Cursor myCursor = null;

        String selection = Phone.NUMBER+" =?";

        int ret = 0;
        try {

            myCursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    null,
                    selection,
                    new String[] { phoneNumber },
                    null);

            if(myCursor != null && myCursor.moveToFirst()) {
                ret = 1;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(myCursor != null) {
                myCursor.close();
            }
        }
        return ret;
    }

    /**
     * Takes raw_contact_id from the first matching phone row, or "" when nothing matches or the
     * query fails.
     */
    private String getRawContactIdByNumber() {
        Cursor myCursor = null;
        String selection = Phone.NUMBER+" =?";
        String ret="";
        try {
            myCursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    null,
                    selection,
                    new String[] { phoneNumber },
                    null);


            if(myCursor != null && myCursor.moveToFirst()) {
                ret = myCursor.getString(myCursor.getColumnIndex("raw_contact_id"));
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(myCursor != null) {
                myCursor.close();
            }
        }
        return ret;
    }

    /**
     * Builds a selection such as "_id IN ( 0,12,15)" with the ids written into the text, which is
     * why export passes null selection arguments with it.
     */
    private String buildRawContactSelection() {
        StringBuilder selectionBuilder = new StringBuilder(ContactsContract.RawContacts._ID);
        selectionBuilder.append(" IN ( 0");
        for (String id : rawContactIds) {
            selectionBuilder.append(',');
            selectionBuilder.append(id);
        }
        selectionBuilder.append(')');
        return selectionBuilder.toString();
    }

    /**
     * Loops until the VCardComposer is past its last row; cancellation is checked before each
     * entry and yields 8195.
     */
    private int writeEntries(VCardComposer composer, VCardBuilder.GroupEncoder groupEncoder) {

        while (!composer.isAfterLast()) {
            if (this.composer.isCancelled()) {
                return 8195;
            }
            try {
                // A false result stops the export with 8194, while an exception is logged and the
                // loop moves on, still counting progress for that entry.
                if (!composer.createOneEntry(groupEncoder)) return 8194;
            } catch (Exception e) {
                e.printStackTrace();
                ASlog.errorTagged("PhoneBookExport", "Exception: " + e);
            }
            // to update scanning progress bar
            this.composer.incrementProgress();
        }

        return 8193;
    }

    /**
     * @param oStream
     *            the backup target stream
     * @return the final result of composing Contact as vCard
     */
    public int export(OutputStream oStream, VCardBuilder.GroupEncoder groupEncoder) {
        VCardComposer composer = null;
        // Checked before any VCardComposer exists, so the finally block has nothing to terminate
        // on this path.
        if (countContacts() == 0) {
            return 8197; // empty contact
        }

        try {

            try {
                composer = createComposer(oStream, groupEncoder);

                // A phone number takes priority over the raw contact id list; the composer is
                // initialised on the single raw contact found for that number.
                if (phoneNumber != null) {
                    if (!composer.init("_id=? ", new String[] {getRawContactIdByNumber()})) {
                        ASlog.errorTagged("PhoneBookExport", "initialization of vCard composer failed: "+composer.getErrorReason());
                        return 8194;
                    }
                } else {
                    if(rawContactIds != null){
                        if(!composer.init(buildRawContactSelection(), null)){
                            ASlog.errorTagged("PhoneBookExport", "initialization of vCard composer failed: "+composer.getErrorReason());
                            return 8194;
                        }
                    }else{
                        if (!composer.initAll()) {
                            ASlog.errorTagged("PhoneBookExport", "initialization of vCard composer failed: "+composer.getErrorReason());
                            return 8194;
                        }
                    }
                }

                // The scope's query can still be empty after a non-zero count, and then 8197 is
                // returned instead of writing anything.
                int ret = checkContactsAvailable(composer);
                if (8193 == ret) {
                    ret = writeEntries(composer, groupEncoder);
                    if (8193 != ret) {
                        return ret;
                    } else {
                        return 8193;
                    }
                } else {
                    return ret;
                }

            } catch (FileNotFoundException e) {

                ASlog.errorTagged("PhoneBookExport", "could_not_open_file");
                return 9000;

            } catch (Exception e) {

                ASlog.debugTagged("PhoneBookExport", e.getMessage());
                return 8194;
            }

        } finally {
            // the composer is released once on every path
            if (composer != null) {
                composer.terminate();
            }
        }

    }

    /**
     * Allows 6144 per contact plus 512 when there is at least one; 10 contacts give 10 × 6144 +
     * 512 = 61952, and 0 gives 0.
     */
    public long estimateSize() {
        ASlog.debugTagged("backup", "GetPhoneBookItemNum " + contactCount);
        int multiplier = (contactCount > 0) ? 512 : 0;
        return (contactCount * 6144) + multiplier;

    }

    /**
     * The phone-number branch returns 0 or 1, the id-list branch returns the list size without a
     * query, and only the last branch queries the contacts table and stores its result in
     * contactCount.
     */
    public int countContacts() {

        if (phoneNumber != null) {
            return countByNumber();
        } else if (rawContactIds!= null){
            return rawContactIds.size();
        } else {
            Cursor myCursor = null;
            try {
                String selection = null;

                // leave out SIM and messenger accounts when the column exists
                if (CommonFunctions.hasColumn(context, "account_type", Contacts.CONTENT_URI.toString())) {
                    selection = " (account_type != 'com.android.sim' "
                            + " AND account_type != 'ztespecial_sim.com' "
                            + " AND  account_type != 'ztespecial_usim.com'"
                            + " AND account_type != 'SIM Account'"
                            + " AND account_type != 'USIM Account'"
                            + " AND account_type != 'UIM Account'"
                            + " AND account_type != 'com.tencent.mm.account'"
                            + " AND account_type != 'com.tencent.mobileqq.account') ";
                }

                // Only the row count is used, so just the _id column is requested.
                myCursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID }, selection, null, null);

                if(myCursor == null) {
                    ASlog.debugTagged("alex 5","myCursor is null");
                }
                // A null cursor leaves contactCount at its previous value, while an exception sets
                // it to 0.
                if (myCursor != null) {
                    contactCount = myCursor.getCount();
                    ASlog.debugTagged("alex 6","myCursor is "+contactCount);
                }
            } catch(Exception e) {
                ASlog.debugTagged("PhoneBookExport", "" + e.getMessage());
                contactCount = 0;
            } finally {
                if (myCursor != null) {
                    myCursor.close();
                }
            }

            return contactCount;
        }
    }

    /**
     * Uses the VCardComposer's own row count after init, so it reflects the chosen scope rather
     * than countContacts.
     */
    private int checkContactsAvailable(VCardComposer vComposer) {

        if (vComposer.getCount()  == 0) {
            return 8197;
        } else {
            return 8193;
        }
    }

}
