/*
 * Backs up contacts as JSON rather than vCard. prepareOutputDir first collects contact ids,
 * leaving out a fixed list of SIM and messaging account types when the contacts table has an
 * account_type column. It turns every raw-contact entity row of those contacts into a JSON object
 * of all its columns. It then appends one object mapping group ids to group names and writes the
 * array to the file contact in the output path. The result is 8197 when no contacts match, 8194
 * when building or writing fails, and 8193 on success. isRemote computes the contact count and
 * size estimate once.
 */
package com.braranor.backup.composer.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vcard.GroupsUtil;
import com.braranor.backup.format.vxx.vcard.PhoneBookExport;
import com.braranor.log.ASlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactCpBackupComposer extends BackupComposer {

    private ContentResolver resolver;
    private static String TAG="ContactCpBackupComposer";

    public ContactCpBackupComposer(Context context, String localPath) {
        super(context);
        setBackupPath(localPath);
        this.dataType = DataType.PHONEBOOK;
        resolver = context.getContentResolver();
    }


    /**
     * Each matching entity row becomes one object keyed by column name, so a contact with several
     * data rows appears several times. The last element of a returned array is the group map, not
     * a contact. Any exception makes the method return null.
     */
    private JSONArray buildContactsJson(ArrayList<Integer> id_list) {
        Cursor cursor = null;
        JSONArray contactsArrayJson = new JSONArray();

        Uri rawContactUri = ContactsContract.RawContactsEntity.CONTENT_URI.buildUpon()
                .appendQueryParameter("for_export_only", "1").build();

        cursor = resolver.query(rawContactUri, null, null, null, null, null);

        // Progress goes up whenever contact_id differs from the previous matching row, so rows for
        // ids 5, 5, 7, 5 raise it three times.
        int old_id = 0;

        try {

            if(null!=cursor&& cursor.moveToFirst())
            {
                int id = 0;
                do {
                    id = cursor.getInt(cursor.getColumnIndex("contact_id"));

                    if(id_list.contains(id)) {

                        if(old_id!=id){

                            incrementProgress();
                            old_id = id;


                        }

                        JSONObject contactJson = new JSONObject();
                        String[] columnNames = cursor.getColumnNames();
                        int colIndex;

                        // Integers are stored as longs, strings as text, and non-empty blobs as
                        // Base64 without line breaks. Null, float and empty blob columns are left
                        // out of the object.
                        for (String colName : columnNames) {
                            colIndex = cursor.getColumnIndex(colName);
                            switch (cursor.getType(colIndex)) {
                                case Cursor.FIELD_TYPE_INTEGER:
                                    contactJson.put(colName, cursor.getLong(colIndex));
                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    contactJson.put(colName, cursor.getString(colIndex));
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    byte[] bb = cursor.getBlob(colIndex);
                                    if (bb != null && bb.length > 0) {
                                        contactJson.put(colName, new String(Base64.encode(cursor.getBlob(colIndex),
                                                Base64.NO_WRAP)));
                                    }
                                    break;
                                default:
                                    break;
                                // End switch
                            }
                        }
                        contactsArrayJson.put(contactJson);
                    }
                    // Moving past the last row makes isAfterLast true, which ends the loop.
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }

            GroupsUtil groupUtil = new GroupsUtil(resolver);
            groupUtil.loadGroups();
            List<GroupsUtil.GroupsData> list = groupUtil.getGroups();

            JSONObject groupJson = new JSONObject();
            for (GroupsUtil.GroupsData data : list) {
                groupJson.put(data.getId(), data.getName());
            }
            // The group object is added even when no entity rows matched, so the array is never
            // empty at this point.
            contactsArrayJson.put(groupJson);

        } catch(Exception e){
            e.printStackTrace();
            return null;

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return contactsArrayJson;
    }



    @NonNull
    private ArrayList<Integer> queryContactIds() {
        Cursor cursor;
        String filter = null;
        // The filter applies only when the column exists; otherwise every contact id is returned.
        if (CommonFunctions.hasColumn(context, "account_type", ContactsContract.Contacts.CONTENT_URI.toString())) {
            filter = " (account_type != 'com.android.sim'  AND account_type != 'ztespecial_sim.com'  AND  account_type != 'ztespecial_usim.com' AND account_type != 'SIM Account' AND account_type != 'USIM Account' AND account_type != 'UIM Account' AND account_type != 'com.tencent.mm.account' AND account_type != 'com.tencent.mobileqq.account') ";
        }
        cursor=resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID},filter,null,null);
        ArrayList<Integer> id_list = new ArrayList<Integer>();
        if(null!=cursor&& cursor.moveToFirst())
        {
            do {
                int id = cursor.getInt(0);
                id_list.add(Integer.valueOf(id));
                cursor.moveToNext();
            }while(!cursor.isAfterLast());
        }
        if(null!=cursor){
            cursor.close();
        }
        return id_list;
    }

    /**
     * Deletes any earlier file and writes the whole array as one string. 8193 is set only after
     * the write and close succeed; an IOException leaves 8194.
     */
    private int writeJson(JSONArray contactsArrayJson) {
        if (contactsArrayJson == null || contactsArrayJson.length() == 0) {
            return 8194;
        }


        int success = 8194;
        String contact = getOutPath() + "contact";
        FileOutputStream w = null;
        try {
            File f = new File(contact);
            if (f.exists()) {
                f.delete();
            }
            w = new FileOutputStream(f);
            w.write(contactsArrayJson.toString().getBytes());
            w.close();
            success = 8193;
            ASlog.debugTagged(TAG,"jdoe backup compose end");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException ignored) {
                }
            }
        }
        return success;
    }


    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG,"backup compose begin");
		
        int result = super.prepareOutputDir();
        if (result != 0) {
            return result;
        }

        ArrayList<Integer> id_list = queryContactIds();


        ASlog.debugTagged("jdoe","jdoe id_list.size()="+id_list.size());

        // With no ids, the entity query and the file write are both skipped.
        if(id_list.size() <= 0){
            return 8197;
        }
        JSONArray contactsArrayJson = buildContactsJson(id_list);
        return writeJson(contactsArrayJson);
    }

    @Override
    public boolean isRemote() {

		if (paused) {
			return true;
		}

		// The exporter is used only for the contact count and size estimate, then dropped. The
		// paused flag limits this to the first call.
		PhoneBookExport exporter = new PhoneBookExport(this, null, null);
		errorCount = exporter.countContacts();
        startTime = exporter.estimateSize();
		paused = true;
		return true;
	
    }

    @Override
    public String getSubFolder() {
        return "Contact";
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }

}
