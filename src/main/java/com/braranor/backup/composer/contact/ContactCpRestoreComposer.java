/*
 * Restores contacts from a JSON backup into the Android contacts provider by queuing
 * ContentProviderOperations and applying them in batches. prepareOutputDir loads the backup rows
 * into entityMap, grouped by contact id. It then compares them with the device's contacts, matched
 * by display name, and keeps only contacts that differ. startRestore then handles each remaining
 * contact. It either inserts it as a new raw contact whose data rows back-reference it inside the
 * same batch, or it adds the missing fields to a matching existing raw contact. Every insert and
 * update helper appends to the shared pendingOperations queue, and that queue is applied once it
 * reaches 200 operations and again at the end.
 */
package com.braranor.backup.composer.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.CommonFunctionsFile;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vcard.GroupsUtil;
import com.braranor.log.ASlog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactCpRestoreComposer extends Composer {

    /**
     * Tag used for this class's debug log lines.
     */
    private static String TAG = "ContactCpRestoreComposer";
    /**
     * Account types that mark a raw contact row as a SIM entry. isSimAccountRow checks this set
     * only when the cursor has no mode_id column. Rows that match are passed over when choosing an
     * existing raw contact to merge into.
     */
    private static final HashSet<String> SIM_ACCOUNT_TYPES = new HashSet<String>();

    static {
        SIM_ACCOUNT_TYPES.add("ztespecial_sim.com");
        SIM_ACCOUNT_TYPES.add("ztespecial_usim.com");
        SIM_ACCOUNT_TYPES.add("SIM Account");
        SIM_ACCOUNT_TYPES.add("USIM Account");
        SIM_ACCOUNT_TYPES.add("UIM Account");
    }

    /**
     * Taken from the constructor's context and used for every query and every batch apply in this
     * class.
     */
    private ContentResolver resolver;
   /**
    * Backup rows grouped by their contact_id. Each JSONObject carries a mimetype plus dataN
    * columns. loadBackupEntities fills this map, and prepareOutputDir later replaces its contents
    * with only the contacts that changed.
    */
   private Map<Integer, List<JSONObject>> entityMap;
    /**
     * Loaded once at construction. It turns device group row ids into names, and it finds or
     * creates device groups by name when memberships are restored.
     */
    private GroupsUtil groupsUtil;
    /**
     * While this stays negative, getErrorCount defers to the base class.
     */
    private int resultCode = -1;
    /**
     * Reset to false before each contact in startRestore. When it is true, addRawContactOp queues
     * no update for an existing raw contact.
     */
    private boolean updatesSkipped = false;

    /**
     * Maps group ids from the backup to group names. Filled from the last element of the backup
     * array, and used to translate data1 of membership rows.
     */
    private Map<String, String> groupNames = new HashMap<String, String>();

 /**
  * Shared queue of provider operations. An inserted raw contact's index in this list is the back
  * reference that its data rows use, so the raw contact and its data rows must stay in the same
  * applyBatch call.
  */
 private ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();

    /**
     * Loads the device's groups at once, so that groupsUtil can resolve group ids and names before
     * any contact is compared or restored.
     */
    public ContactCpRestoreComposer(Context context, String sdPath) {
        super(context);

        dataType = DataType.PHONEBOOK;
        setOutPath(sdPath);

        resolver = context.getContentResolver();
        groupsUtil = new GroupsUtil(resolver);
        groupsUtil.loadGroups();
    }
    /**
     * Expects the cursor to be on its first row already. It walks the Data rows that matched the
     * backup name and merges the backup fields into the first row that is not a SIM row, using
     * that row's raw contact id. If every row is a SIM row, it inserts the backup contact as a new
     * one. Example: with three rows that are all SIM, indices 0 and 1 step forward, and index 2
     * equals totalRows - 1, so insertContact runs.
     */
    private void restoreRawRows(int entityId, Cursor cursor) {
        int totalRows = cursor.getCount();
        for (int index = 0; index < totalRows; index++) {
            int rawId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            // The raw id is read from the current row, so the merge target is the first non-SIM
            // row, not the first row overall.
            if (!this.isSimAccountRow(cursor)) {
                this.restoreAllFields(entityId, rawId);
                return;
            }
            if (index == totalRows - 1) {
                this.insertContact(entityId);
                return;
            }
            cursor.moveToNext();
        }
    }

    /**
     * Applies the whole queue through the contacts authority in one batch, which makes the
     * raw-contact back references inside it resolvable. An empty queue does nothing.
     */
    private void flushOperations() {
        if (this.pendingOperations.size() <= 0) {
            return;
        }
        try {
            ContentProviderResult[] results = this.resolver.applyBatch("com.android.contacts", this.pendingOperations);
            // A null result array returns before the clear, so the queued operations remain for
            // the next flush.
            if (results == null) {
                return;
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } catch (OperationApplicationException ex) {
            ex.printStackTrace();
        }
        // Reached after a successful batch or after a logged RemoteException or
        // OperationApplicationException. In both cases the queue is emptied, so a batch that
        // failed is dropped and not retried.
        this.pendingOperations.clear();
    }

    /**
     * Decides whether the cursor's current row belongs to a SIM account. A mode_id column takes
     * precedence, and a value of 1 means SIM. Without that column, the row's account_type must
     * appear in SIM_ACCOUNT_TYPES, and a null type counts as not SIM.
     */
    private boolean isSimAccountRow(Cursor cursor) {
        boolean hasModeId = cursor.getColumnIndex("mode_id") != -1;
        if (hasModeId) {
            int modeId = cursor.getInt(cursor.getColumnIndex("mode_id"));
            return modeId == 1;
        }

        String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
        return accountType != null && SIM_ACCOUNT_TYPES.contains(accountType);
    }

    /**
     * True when the name row has no text in any of data1 to data9. optString yields an empty
     * string for missing keys, so absent fields count as empty. insertName skips such rows, so no
     * blank structured-name row is written.
     */
    private boolean isEmptyContact(JSONObject contact) {
        return TextUtils.isEmpty(contact.optString("data3"))
                && TextUtils.isEmpty(contact.optString("data5"))
                && TextUtils.isEmpty(contact.optString("data2"))
                && TextUtils.isEmpty(contact.optString("data4"))
                && TextUtils.isEmpty(contact.optString("data6"))
                && TextUtils.isEmpty(contact.optString("data1"))
                && TextUtils.isEmpty(contact.optString("data9"))
                && TextUtils.isEmpty(contact.optString("data8"))
                && TextUtils.isEmpty(contact.optString("data7"));
    }

    /**
     * Reads the file "contact" directly under getOutPath(); no separator is added, so the out path
     * must already end with one. Fails when the file is missing, unreadable or empty, or when any
     * row cannot be parsed. Example: an array of four elements gives three data rows plus the
     * group map. An array holding only the group map yields an empty entityMap and still returns
     * true.
     */
    private boolean loadBackupEntities() {
        File contactFile = new File(getOutPath() + "contact");
        if (!contactFile.exists()) {
            return false;
        }

        try {
            String text = CommonFunctionsFile.readFile(contactFile.getPath());
            if (text == null) {
                return false;
            }

            JSONArray entities = new JSONArray(text);
            if (entities.length() <= 0) {
                return false;
            }

            // The last element maps backed-up group ids to group names.
            JSONObject groups = entities.getJSONObject(entities.length() - 1);
            // An empty group object adds nothing, and membership rows then map to null names.
            if (groups.length() > 0) {
                Iterator<String> keys = groups.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    this.groupNames.put(key, groups.getString(key));
                    ASlog.debugTagged(TAG, "dbg group id=" + key + " name=" + groups.getString(key));
                }
            }

            // Groups every element except the last by contact_id, in file order. A row without an
            // integer contact_id throws, and the catch below turns the whole load into false.
            this.entityMap = new HashMap<Integer, List<JSONObject>>();
            for (int i = 0; i < entities.length() - 1; i++) {
                JSONObject entity = entities.getJSONObject(i);
                int contactId = entity.getInt("contact_id");
                if (!this.entityMap.containsKey(contactId)) {
                    ArrayList<JSONObject> values = new ArrayList<>();
                    this.entityMap.put(contactId, values);
                    values.add(entity);
                } else {
                    this.entityMap.get(contactId).add(entity);
                }
            }
            ASlog.debugTagged(TAG, "dbg mEntityMap.size()=" + this.entityMap.size());
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Chooses between merging and inserting for one backup contact. First it tries a selection on
     * the structured name parts. If every part is empty or there is no name row, it tries the
     * display name on raw contacts, which yields only "exist" or null. With no match at all, it
     * inserts unless allFieldsExist reports the data present. A display-name hit skips the
     * contact, and a structured-name selection leads to a merge.
     */
    private void restoreContactEntry(int contactId) {
        String nameSelection = this.buildNameSelection(contactId);
        if (nameSelection == null) {
            nameSelection = this.findExistingName(contactId);
        }

        if (nameSelection == null) {
            if (!this.allFieldsExist(contactId)) {
                this.insertContact(contactId);
            }
        } else {
            if (nameSelection.startsWith("exist")) {
                ASlog.debugTagged("dbg", "dbg pushContactStructIntoContentResolver selection.startsWith(\"exist\")");
                return;
            }
            this.restoreMatchedContact(contactId, nameSelection);
        }

        // The flush check comes only after a whole contact is queued. This keeps each new raw
        // contact in the same batch as its back-referenced data rows; a flush in the middle of a
        // contact would leave those references pointing at the wrong indices.
        if (this.pendingOperations.size() >= 200) {
            this.flushOperations();
        }
    }

    /**
     * Queues the raw-contact operation that data rows attach to. For an existing raw contact it
     * queues an update by id and returns 0, or queues nothing when updatesSkipped is set. For a
     * new contact it queues an insert and returns that insert's index in the queue. Example: with
     * 5 operations already queued, the insert lands at index 5 and the method returns 5.
     */
    private int addRawContactOp(int contactId, boolean hasExistingRaw) {
        int backReference = 0;
        ContentProviderOperation.Builder builder;
        if (hasExistingRaw) {
            if (this.updatesSkipped) {
                return 0;
            }
            builder = ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId));
        } else {
            builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
            backReference = this.pendingOperations.size();
        }
        // Every raw-contact operation queued here sets the aggregation mode column to 3.
        builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, 3);
        this.pendingOperations.add(builder.build());
        return backReference;
    }

    /**
     * Queries Data rows matching the backup's structured name. If any exist, it merges into the
     * first suitable raw contact through restoreRawRows. If there are none, or the selection fails
     * with an SQLiteException, the backup contact is inserted as new. The cursor is closed in
     * every path.
     */
    private void restoreMatchedContact(int contactId, String selection) {
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    restoreRawRows(contactId, cursor);
                }
                return;
            }
            this.insertContact(contactId);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            this.insertContact(contactId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Processes each contact in entityMap and returns 8193 when done, or 8195 as soon as cancelled
     * is seen. With forceUpdates, every contact is inserted without any existence check;
     * prepareOutputDir uses this when the device has no contacts. An exception for one contact is
     * logged, and progress still advances.
     */
    private int startRestore(boolean forceUpdates) {
        ASlog.debugTagged(TAG, "dbg startRestore  entity_map.size=" + this.entityMap.size());
        for (Integer contactId : this.entityMap.keySet()) {
            if (this.cancelled) {
                return 8195;
            }
            try {
                this.updatesSkipped = false;
                if (forceUpdates) {
                    this.insertContact(contactId);
                    // Same 200-operation threshold as restoreContactEntry, checked between
                    // contacts so back references stay in one batch.
                    if (this.pendingOperations.size() >= 200) {
                        this.flushOperations();
                    }
                } else {
                    this.restoreContactEntry(contactId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.incrementProgress();
        }
        // Applies whatever is left below the threshold once the loop ends, so the last contacts
        // are written too.
        this.flushOperations();
        ASlog.debugTagged(TAG, "dbg entity_map done!!!");
        return 8193;
    }

    /**
     * Handles only the first contact_event row of the backup contact, because the method returns
     * after it. If the raw contact already has a birthday event, it queues a raw-contact update
     * and an update of that raw contact's event rows. Otherwise it queues a new event insert. The
     * written event is typed as a birthday either way.
     */
    private void restoreEvents(int contactId, int rawId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject event : list) {
                if (!"vnd.android.cursor.item/contact_event".equals(event.getString("mimetype"))) {
                    continue;
                }
                String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
                selection = selection + " AND " + ContactsContract.Data.MIMETYPE
                        + " ='vnd.android.cursor.item/contact_event'";
                selection = selection + " AND " + ContactsContract.CommonDataKinds.Event.TYPE
                        + " ='" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "'";
                Cursor cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                        null,
                        selection,
                        null,
                        null);
                if (cursor.getCount() > 0) {
                    // The returned back reference is not needed here, because the update names the
                    // raw id directly.
                    this.addRawContactOp(rawId, true);
                    this.insertContactEvent(rawId,
                            ContactCpRestoreComposer.SaveMode.UPDATE,
                            0,
                            event);
                } else {
                    this.insertContactEvent(rawId,
                            ContactCpRestoreComposer.SaveMode.INSERT,
                            0,
                            event);
                }
                cursor.close();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each backup email, checks whether this raw contact already has a row with the same
     * address. The address is bound as a selection argument, and the email is inserted only when
     * no such row exists. An email row without data1 throws, and the outer catch then skips the
     * remaining emails of this contact.
     */
    private void restoreEmails(int contactId, int rawId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject email : list) {
                if (!"vnd.android.cursor.item/email_v2".equals(email.getString("mimetype"))) {
                    continue;
                }
                String address = email.getString(ContactsContract.CommonDataKinds.Email.DATA);
                String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
                selection = selection + " AND " + ContactsContract.CommonDataKinds.Email.DATA
                        + " =?";
                Cursor cursor = this.resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        selection,
                        new String[]{address},
                        null);
                boolean found = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }
                if (!found) {
                    this.insertEmail(rawId,
                            ContactCpRestoreComposer.SaveMode.INSERT,
                            0,
                            email);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless the backup has at least one membership row. If the raw contact already
     * has memberships, it collects their group names, and each backup membership is inserted only
     * when its name is not among them. If the raw contact has none, every backup membership is
     * inserted.
     */
    private void restoreGroupMemberships(int contactId, int rawId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            boolean hasGroups = false;
            for (JSONObject item : list) {
                if ("vnd.android.cursor.item/group_membership".equals(item.getString("mimetype"))) {
                    hasGroups = true;
                    break;
                }
            }
            if (!hasGroups) {
                return;
            }
            String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
            selection = selection + " AND " + ContactsContract.Data.MIMETYPE
                    + " ='vnd.android.cursor.item/group_membership'";
            Cursor cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    selection,
                    null,
                    null);

            if (cursor.getCount() > 0) {
                List<String> phoneGroups = new LinkedList<String>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String groupId = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
                    // Group names that the device cannot resolve are left out, so a backup
                    // membership whose name maps to them is still queued.
                    String groupName = this.groupsUtil.getGroupNameById(groupId);
                    if (groupName != null) {
                        phoneGroups.add(groupName);
                    }
                    cursor.moveToNext();
                }
                for (JSONObject item : list) {
                    if ("vnd.android.cursor.item/group_membership".equals(item.getString("mimetype"))) {
                        this.insertGroupMembership(rawId,
                                ContactCpRestoreComposer.SaveMode.UPDATE,
                                0,
                                item,
                                phoneGroups);
                    }
                }
            } else {
                for (JSONObject item : list) {
                    if ("vnd.android.cursor.item/group_membership".equals(item.getString("mimetype"))) {
                        this.insertGroupMembership(rawId,
                                ContactCpRestoreComposer.SaveMode.INSERT,
                                0,
                                item,
                                null);
                    }
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Treats an IM as present when this raw contact has a row with the same protocol and the same
     * address. The protocol is read with optInt, so a missing data5 compares as 0. Only IMs with
     * no matching row are inserted.
     */
    private void restoreIms(int contactId, int rawId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject im : list) {
                if (!"vnd.android.cursor.item/im".equals(im.getString("mimetype"))) {
                    continue;
                }

                String data = im.optString("data1");
                int protocol = im.optInt("data5");

                String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
                selection = selection + " AND " + ContactsContract.CommonDataKinds.Im.PROTOCOL
                        + " ='" + protocol + "'";
                selection = selection + " AND " + ContactsContract.CommonDataKinds.Im.DATA
                        + " =?";
                Cursor cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                        null,
                        selection,
                        new String[]{data},
                        null);
                boolean exists = cursor.getCount() > 0;
                cursor.close();
                if (!exists) {
                    this.insertIm(rawId,
                            ContactCpRestoreComposer.SaveMode.INSERT,
                            0,
                            im);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless the backup has a note. If the raw contact already has a note, each
     * backup note becomes an update of all its note rows, applied in queue order, so the last
     * backup note's text is what remains. Otherwise each backup note is inserted.
     */
    private void restoreNotes(int contactId, int rawId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            boolean hasNote = false;
            for (JSONObject item : list) {
                if ("vnd.android.cursor.item/note".equals(item.getString("mimetype"))) {
                    hasNote = true;
                    break;
                }
            }
            if (!hasNote) {
                return;
            }

            String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
            selection = selection + " AND " + ContactsContract.Data.MIMETYPE
                    + " ='vnd.android.cursor.item/note'";
            Cursor cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    selection,
                    null,
                    null);

            if (cursor.getCount() > 0) {
                this.addRawContactOp(rawId, true);
                for (JSONObject item : list) {
                    if ("vnd.android.cursor.item/note".equals(item.getString("mimetype"))) {
                        this.insertNote(rawId,
                                ContactCpRestoreComposer.SaveMode.UPDATE,
                                0,
                                item);
                    }
                }
            } else {
                for (JSONObject item : list) {
                    if ("vnd.android.cursor.item/note".equals(item.getString("mimetype"))) {
                        this.insertNote(rawId,
                                ContactCpRestoreComposer.SaveMode.INSERT,
                                0,
                                item);
                    }
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Treats an organization as present when this raw contact has an organization row whose
     * company equals the backup's data1. The company is bound as an argument, and only
     * organizations that are not present are inserted. A row without data1 throws, and the catch
     * skips the remaining organizations.
     */
    private void restoreOrganizations(int contactId, int rawId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject item : list) {
                if (!"vnd.android.cursor.item/organization".equals(item.getString("mimetype"))) {
                    continue;
                }
                String org = item.getString("data1");
                String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
                selection = selection + " AND " + ContactsContract.Data.MIMETYPE
                        + " ='vnd.android.cursor.item/organization'";

                if (org == null) {
                    continue;
                }

                selection = selection + " AND " + ContactsContract.CommonDataKinds.Organization.DATA
                        + " =?";
                Cursor cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                        null,
                        selection,
                        new String[]{org},
                        null);
                boolean exists = cursor.getCount() > 0;
                cursor.close();
                if (!exists) {
                    this.insertOrganization(rawId,
                            ContactCpRestoreComposer.SaveMode.INSERT,
                            0,
                            item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts a backup phone unless a phone_lookup row for the same number has an _id equal to
     * the contact id of rawId. A failed lookup is logged, and the phone is inserted.
     */
    private void restorePhones(int contactId, int rawId) {
        try {
            ContentResolver cr = this.resolver;
            List<JSONObject> list = this.entityMap.get(contactId);
            // Defaults to the raw id if the raw contact lookup finds nothing. phone_lookup rows
            // expose the aggregate contact id as _id, so the contact id must be read from the raw
            // contact first.
            int ownerId = rawId;
            Cursor rawCursor = cr.query(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId),
                    new String[]{ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
            if (rawCursor != null) {
                if (rawCursor.moveToFirst()) {
                    ownerId = rawCursor.getInt(0);
                }
                rawCursor.close();
            }

            for (JSONObject phone : list) {
                if (!"vnd.android.cursor.item/phone_v2".equals(phone.getString("mimetype"))) {
                    continue;
                }

                String number = phone.getString("data1");

                // The number is URI-encoded as a path segment, so characters such as '+' or '#'
                // reach the lookup intact.
                Uri lookupUri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/phone_lookup"),
                        Uri.encode(number));
                boolean found = false;

                try {
                    Cursor cursor = cr.query(lookupUri,
                            null,
                            null,
                            null,
                            null);
                    if (cursor.moveToFirst()) {
                        do {
                            // A lookup hit on a different contact does not count. Only a number
                            // already attached to this raw contact's own contact stops the insert.
                            if (cursor.getInt(cursor.getColumnIndex("_id")) != ownerId) {
                                continue;
                            }
                            found = true;
                            break;
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (!found) {
                    this.insertPhone(rawId,
                            ContactCpRestoreComposer.SaveMode.INSERT,
                            0,
                            phone);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as restoreNotes for photos. With an existing photo row, each backup photo
     * updates that raw contact's photo rows; otherwise each is inserted. The cursor is declared
     * outside the try block so the catch can close it.
     */
    private void restorePhotos(int contactId, int rawId) {
        Cursor cursor = null;
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            boolean hasPhoto = false;
            for (JSONObject item : list) {
                if ("vnd.android.cursor.item/photo".equals(item.getString("mimetype"))) {
                    hasPhoto = true;
                    break;
                }
            }
            if (!hasPhoto) {
                return;
            }

            String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
            selection = selection + " AND " + ContactsContract.Data.MIMETYPE
                    + " ='vnd.android.cursor.item/photo'";
            cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    selection,
                    null,
                    null);

            if (cursor.getCount() > 0) {
                this.addRawContactOp(rawId, true);
                for (JSONObject item : list) {
                    if ("vnd.android.cursor.item/photo".equals(item.getString("mimetype"))) {
                        this.insertPhoto(rawId,
                                ContactCpRestoreComposer.SaveMode.UPDATE,
                                0,
                                item);
                    }
                }
            } else {
                for (JSONObject item : list) {
                    if ("vnd.android.cursor.item/photo".equals(item.getString("mimetype"))) {
                        this.insertPhoto(rawId,
                                ContactCpRestoreComposer.SaveMode.INSERT,
                                0,
                                item);
                    }
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks each backup address against this raw contact's addresses. The P.O. box is bound as an
     * argument, while street, city, region, postcode and country are escaped with escapeQuote and
     * quoted inline. The address is inserted only when no row matches every component added to the
     * selection.
     */
    private void restorePostalAddresses(int contactId, int rawId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject item : list) {
                if (!"vnd.android.cursor.item/postal-address_v2".equals(item.getString("mimetype"))) {
                    continue;
                }

                String poBox = item.optString("data5");
                String street = item.optString("data4");
                // optString returns an empty string rather than null for missing keys, so this
                // guard only matters for an explicit string value.
                if (street == null) {
                    street = "";
                }
                street = CommonFunctions.escapeQuote(street);
                String city = CommonFunctions.escapeQuote(item.optString("data7"));
                String state = CommonFunctions.escapeQuote(item.optString("data8"));
                String postcode = CommonFunctions.escapeQuote(item.optString("data9"));
                String country = CommonFunctions.escapeQuote(item.optString("data10"));

                String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
                String[] selectionArgs = null;
                if (poBox != null && poBox != "") {
                    selection = selection + " AND " + ContactsContract.CommonDataKinds.StructuredPostal.POBOX
                            + " =?";
                    selectionArgs = new String[]{poBox};
                }
                if (street != null && street != "") {
                    selection = selection + " AND " + ContactsContract.CommonDataKinds.StructuredPostal.STREET
                            + " ='" + street + "'";
                }
                if (city != null && city != "") {
                    selection = selection + " AND " + ContactsContract.CommonDataKinds.StructuredPostal.CITY
                            + " ='" + city + "'";
                }
                if (state != null && state != "") {
                    selection = selection + " AND " + ContactsContract.CommonDataKinds.StructuredPostal.REGION
                            + " ='" + state + "'";
                }
                if (postcode != null && postcode != "") {
                    selection = selection + " AND " + ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE
                            + " ='" + postcode + "'";
                }
                if (country != null && country != "") {
                    selection = selection + " AND " + ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
                            + " ='" + country + "'";
                }

                Cursor cursor = this.resolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        null);
                // A match on all components added above means the address already exists.
                boolean found = cursor.getCount() > 0;
                cursor.close();
                if (!found) {
                    this.insertPostalAddress(rawId,
                            ContactCpRestoreComposer.SaveMode.INSERT,
                            0,
                            item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Treats a website as present when this raw contact has a website row with the same URL, bound
     * as an argument. The URL is read with optString, so a missing data1 compares as an empty
     * string.
     */
    private void restoreWebsites(int contactId, int rawId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject item : list) {
                if (!"vnd.android.cursor.item/website".equals(item.getString("mimetype"))) {
                    continue;
                }
                String url = item.optString("data1");
                String selection = ContactsContract.Data.RAW_CONTACT_ID + " ='" + rawId + "'";
                selection = selection + " AND " + ContactsContract.Data.MIMETYPE
                        + " ='vnd.android.cursor.item/website'";
                selection = selection + " AND " + ContactsContract.CommonDataKinds.Website.DATA
                        + " =?";
                Cursor cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                        null,
                        selection,
                        new String[]{url},
                        null);
                boolean exists = cursor.getCount() > 0;
                cursor.close();
                if (!exists) {
                    this.insertWebsite(rawId,
                            ContactCpRestoreComposer.SaveMode.INSERT,
                            0,
                            item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Merges every backup field kind into an existing raw contact, one helper per kind. Each
     * helper catches its own exceptions, so a failure in one kind does not stop the others.
     * Structured name and nickname are not merged here, because the contact was matched by name.
     */
    private void restoreAllFields(int contactId, int rawId) {
        this.restorePhones(contactId, rawId);
        this.restoreOrganizations(contactId, rawId);
        this.restoreEmails(contactId, rawId);
        this.restorePostalAddresses(contactId, rawId);
        this.restoreIms(contactId, rawId);
        this.restoreNotes(contactId, rawId);
        this.restorePhotos(contactId, rawId);
        this.restoreGroupMemberships(contactId, rawId);
        this.restoreWebsites(contactId, rawId);
        this.restoreEvents(contactId, rawId);
        this.restoreExtras(contactId, rawId);
    }

    /**
     * Used only when no name match was found. It returns false at once if the backup contact has a
     * name row. Otherwise every backup email (address and type) and nickname must already exist in
     * some Data row on the device, on any contact, for the result to be true. Other kinds are
     * ignored. Example: a contact with only phone rows and no name yields true, so
     * restoreContactEntry does not insert it.
     */
    private boolean allFieldsExist(int contactId) {
        try {
            if (this.hasNameData(contactId)) {
                return false;
            }

            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject item : list) {
                String type = item.optString("mimetype");
                // optString gives an empty string for a missing mimetype, which matches no case
                // and is skipped.
                switch (type) {
                    case "vnd.android.cursor.item/email_v2":
                        String email = item.optString("data1");
                        int emailType = item.optInt("data2");
                        String selection = ContactsContract.CommonDataKinds.Email.DATA + "=?"
                                + " AND " + ContactsContract.CommonDataKinds.Email.TYPE + "=" + emailType;
                        Cursor cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                                null,
                                selection,
                                new String[]{email},
                                null);
                        // One missing email is enough to report false, which lets the caller
                        // insert the contact.
                        if (cursor == null || cursor.getCount() == 0) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            return false;
                        } else {
                            cursor.close();
                        }
                        break;
                    case "vnd.android.cursor.item/nickname":
                        String nickName = item.optString("data1");
                        String selection2 = ContactsContract.CommonDataKinds.Nickname.NAME + "=?";
                        Cursor myCursor = this.resolver.query(ContactsContract.Data.CONTENT_URI,
                                null,
                                selection2,
                                new String[]{nickName},
                                null);
                        if (myCursor == null || myCursor.getCount() == 0) {
                            if (myCursor != null) {
                                myCursor.close();
                            }
                            return false;
                        } else {
                            myCursor.close();
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes a backup row of a kind that has no dedicated handler. It copies every key named
     * "data" followed by a positive integer as a string value, along with the mimetype. Example:
     * data1 and data15 are copied, while data0, data_sync1 and a bare "data" are skipped. INSERT
     * attaches the row to rawId, UPDATE rewrites that raw contact's rows of the same mimetype, and
     * FORCE attaches the row to the back-referenced insert.
     */
    private void insertGenericData(int rawId, SaveMode saveMode, int backReference, JSONObject entry) {
        try {
            String mimetype = entry.getString("mimetype");
            ContentProviderOperation.Builder builder;
            if (saveMode == SaveMode.INSERT) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            } else if (saveMode == SaveMode.UPDATE) {
                builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        new String[]{String.valueOf(rawId), mimetype});
            } else {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
            }

            builder.withValue(ContactsContract.Data.MIMETYPE, mimetype);
            Iterator<String> keys = entry.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.length() > 4 && key.startsWith("data")) {
                    String suffix = key.substring(4);
                    // The leading non-zero digit rejects keys such as data0 or data01, which are
                    // not provider data columns.
                    if (suffix.matches("^[1-9]\\d*$")) {
                        builder.withValue(key, entry.getString(key));
                    }
                }
            }
            this.pendingOperations.add(builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the event row for the three save modes. UPDATE selects every contact_event row of the
     * raw contact, not just birthdays. The start date comes from the backup's START_DATE key, and
     * the type is set to birthday whatever the backup held.
     */
    private void insertContactEvent(int rawId, SaveMode saveMode, int backReference, JSONObject entry) {
        ContentProviderOperation.Builder builder;
        if (saveMode == SaveMode.INSERT) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.UPDATE) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{String.valueOf(rawId), "vnd.android.cursor.item/contact_event"});
        } else {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }

        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/contact_event");
        builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE,
                entry.optString(ContactsContract.CommonDataKinds.Event.START_DATE));
        builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE,
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        this.pendingOperations.add(builder.build());
    }

    /**
     * Always queues an insert. INSERT binds the row to the given raw id, and FORCE binds it to the
     * back-referenced raw contact insert. The TYPE_CUSTOM label is copied only for custom types. A
     * missing is_primary makes getInt throw JSONException to the caller.
     */
    private void insertEmail(int rawId, SaveMode saveMode, int backReference, JSONObject entry) throws JSONException {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        if (saveMode == SaveMode.INSERT) {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.FORCE) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }

        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
        int type = entry.optInt("data2");
        builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, type);
        if (type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
            builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL,
                    entry.optString("data3"));
        }
        builder.withValue(ContactsContract.CommonDataKinds.Email.DATA,
                entry.optString("data1"));
        builder.withValue(ContactsContract.Data.IS_PRIMARY, entry.getInt("is_primary"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * The backup's data1 is translated through groupNames into a group name, which
     * getOrCreateGroupId resolves to a device group id, creating it if needed. In UPDATE mode
     * nothing is queued when that name is already in phoneGroups. If no device group id can be
     * obtained, nothing is queued at all.
     */
    private void insertGroupMembership(int rawId, SaveMode saveMode, int backReference, JSONObject entry, List<String> phoneGroups) throws JSONException {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        String groupId = this.groupNames.get(entry.getString("data1"));
        if (saveMode == SaveMode.INSERT) {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.UPDATE) {
            if (phoneGroups.contains(groupId)) {
                return;
            }
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.FORCE) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }
        // Called after the mode checks, so a membership skipped by UPDATE never creates a group.
        String phoneGroupId = this.groupsUtil.getOrCreateGroupId(groupId);
        if (phoneGroupId == null) {
            return;
        }
        builder.withValue(ContactsContract.Data.MIMETYPE, this.groupsUtil.getMimeType());
        builder.withValue(ContactsContract.Data.DATA1, phoneGroupId);
        this.pendingOperations.add(builder.build());
    }

    /**
     * Always queues an insert, bound like insertEmail. A protocol of -1 is the custom case, and
     * only then is the custom protocol name copied from data6. A missing data5 becomes protocol 0
     * through optInt.
     */
    private void insertIm(int rawId, SaveMode saveMode, int backReference, JSONObject entry) throws JSONException {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        if (saveMode == SaveMode.INSERT) {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.FORCE) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }
        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/im");
        builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, entry.optInt("data2"));
        builder.withValue(ContactsContract.CommonDataKinds.Im.DATA, entry.optString("data1"));
        int protocol = entry.optInt("data5");
        builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, protocol);
        if (protocol == -1) {
            builder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
                    entry.optString("data6"));
        }
        builder.withValue(ContactsContract.Data.IS_PRIMARY, entry.optInt("is_primary"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * The rawId parameter is a back-reference index into the queue, not a raw contact id;
     * insertContact passes the index of its raw contact insert. All structured name parts are
     * written, with empty strings for the missing ones.
     */
    private void insertName(int rawId, JSONObject entry) {
        if (this.isEmptyContact(entry)) {
            return;
        }

        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");

        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                entry.optString("data2"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                entry.optString("data3"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                entry.optString("data5"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                entry.optString("data4"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
                entry.optString("data6"));

        String phoneticFirst = entry.optString("data7");
        String phoneticLast = entry.optString("data9");
        String phoneticMiddle = entry.optString("data8");
        // optString does not return null for a missing key, so this condition holds and the
        // phonetic parts are written as empty strings when absent.
        if (phoneticFirst != null && phoneticLast != null && phoneticMiddle != null) {
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                    phoneticFirst);
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                    phoneticLast);
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
                    phoneticMiddle);
        }

        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                entry.optString("data1"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * Like insertName, rawId is a back-reference index. The nickname type is set to default.
     */
    private void insertNickname(int rawId, JSONObject entry) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/nickname");
        builder.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE,
                ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
        builder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME,
                entry.optString("data1"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * Writes the note text from data1. INSERT attaches it to rawId, UPDATE rewrites every note row
     * of that raw contact, and FORCE attaches it to the back-referenced insert.
     */
    private void insertNote(int rawId, SaveMode saveMode, int backReference, JSONObject entry) {
        ContentProviderOperation.Builder builder;
        if (saveMode == SaveMode.INSERT) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.UPDATE) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{String.valueOf(rawId), "vnd.android.cursor.item/note"});
        } else {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }

        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/note");
        builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE,
                entry.optString("data1"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * The type in data2 is parsed as an integer only when it is not empty. A non-numeric value
     * throws NumberFormatException, which stops insertContact's remaining rows for that contact.
     * Company, department and title come from data1, data5 and data4. A missing is_primary throws
     * JSONException.
     */
    private void insertOrganization(int rawId, SaveMode saveMode, int backReference, JSONObject entry) throws JSONException {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        if (saveMode == SaveMode.INSERT) {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.FORCE) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }

        builder.withValue(ContactsContract.Data.MIMETYPE,
                "vnd.android.cursor.item/organization");
        String type = entry.optString("data2");
        if (!TextUtils.isEmpty(type)) {
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, Integer.valueOf(type));
        }
        builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                entry.optString("data1"));
        builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                entry.optString("data5"));
        builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                entry.optString("data4"));
        builder.withValue(ContactsContract.CommonDataKinds.Organization.IS_PRIMARY,
                entry.getInt("is_primary"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * The type is set only when data2 is not empty, and a custom type also gets its label from
     * data3. Example: data2 "0", the custom type value, copies data3 as the label, while data2 "2"
     * copies no label.
     */
    private void insertPhone(int rawId, SaveMode saveMode, int backReference, JSONObject entry) throws JSONException {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        if (saveMode == SaveMode.INSERT) {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.FORCE) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }
        builder.withValue(ContactsContract.Data.MIMETYPE,
                "vnd.android.cursor.item/phone_v2");
        String type = entry.optString("data2");
        if (!TextUtils.isEmpty(type)) {
            int phoneType = Integer.valueOf(type);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL,
                        entry.optString("data3"));
            }
        }
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                entry.optString("data1"));
        builder.withValue(ContactsContract.Data.IS_PRIMARY, entry.optInt("is_primary"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * The photo bytes come from base64 in data15. A missing data15 throws JSONException, which
     * insertContact or restorePhotos catches and logs. UPDATE rewrites every photo row of the raw
     * contact with the same bytes.
     */
    private void insertPhoto(int rawId, SaveMode saveMode, int backReference, JSONObject entry) throws JSONException {
        ContentProviderOperation.Builder builder;
        if (saveMode == SaveMode.INSERT) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.UPDATE) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{String.valueOf(rawId), "vnd.android.cursor.item/photo"});
        } else {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }

        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/photo");
        StringBuilder photoData = new StringBuilder();
        byte[] photoBytes = photoData.length() > 0
                ? Base64.decode(photoData.toString().getBytes(), Base64.NO_WRAP)
                : Base64.decode(entry.getString("data15").getBytes(), Base64.DEFAULT);
        builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBytes);
        builder.withValue(ContactsContract.Data.IS_PRIMARY, entry.optInt("is_primary"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * Copies the typed address parts plus the formatted address in data1. Empty parts are written
     * as empty strings. The label follows the same custom-type rule as insertPhone.
     */
    private void insertPostalAddress(int rawId, SaveMode saveMode, int backReference, JSONObject entry) throws JSONException {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        if (saveMode == SaveMode.INSERT) {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.FORCE) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }

        builder.withValue(ContactsContract.Data.MIMETYPE,
                "vnd.android.cursor.item/postal-address_v2");
        String type = entry.optString("data2");
        if (!TextUtils.isEmpty(type)) {
            int addressType = Integer.valueOf(type);
            builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addressType);
            if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
                        entry.optString("data3"));
            }
        }
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                entry.optString("data5"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                entry.optString("data4"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                entry.optString("data7"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                entry.optString("data8"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                entry.optString("data9"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                entry.optString("data10"));
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                entry.optString("data1"));
        builder.withValue(ContactsContract.Data.IS_PRIMARY, entry.optInt("is_primary"));
        this.pendingOperations.add(builder.build());
    }

    /**
     * Writes only the URL from data1 and always sets the homepage type, so a website type stored
     * in the backup is not restored.
     */
    private void insertWebsite(int rawId, SaveMode saveMode, int backReference, JSONObject entry) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        if (saveMode == SaveMode.INSERT) {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        } else if (saveMode == SaveMode.FORCE) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        }

        builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/website");
        builder.withValue(ContactsContract.CommonDataKinds.Website.URL, entry.optString("data1"));
        builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
        this.pendingOperations.add(builder.build());
    }

    /**
     * Compares one backup contact with the device contact that has the same display name, and puts
     * the whole backup list into changedEntities when any row differs. Calling put again for the
     * same contact is harmless. Emails, phones, websites and postal addresses must appear anywhere
     * in the device list. Name, organization, IM, event, note and nickname are compared only with
     * the first device row of that kind. Photos and unknown kinds always count as changed.
     */
    private void keepChangedEntities(Map<Integer, List<JSONObject>> changedEntities, Integer contactId, List<JSONObject> backup, List<JSONObject> local) throws JSONException {
        for (JSONObject entry : backup) {
            String type = entry.optString("mimetype");
            switch (type) {
                case "vnd.android.cursor.item/email_v2":
                    List<String> emails = this.collectEmails(local);
                    // A device contact with no email at all counts as different for any backup
                    // email.
                    if (emails.size() == 0) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    if (!emails.contains(entry.optString("data1"))) {
                        changedEntities.put(contactId, backup);
                    }
                    continue;
                case "vnd.android.cursor.item/name":
                    JSONObject name = this.findFirstOfType(local, type);
                    if (name == null) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    // Only the display name is compared here, and it already matched through the
                    // name index; a mismatch can arise only when the device list has another name
                    // row first.
                    if (!entry.optString("data1").equals(name.optString("data1"))) {
                        changedEntities.put(contactId, backup);
                    }
                    continue;

                case "vnd.android.cursor.item/organization":
                    JSONObject organization = this.findFirstOfType(local, type);
                    if (organization == null) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    String company = entry.optString("data1");
                    String title = entry.optString("data4");
                    String userCompany = organization.optString("data1");
                    String userTitle = organization.optString("data4");
                    // Only company and title are compared, so a change in department alone is not
                    // detected.
                    if (!company.equals(userCompany) || !title.equals(userTitle)) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    continue;
                case "vnd.android.cursor.item/postal-address_v2":
                    List<String> addresses = this.collectPostalAddresses(local);
                    if (addresses.size() == 0) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    PostalAddress address = new PostalAddress();
                    address.poBox = entry.optString("data5");
                    String street = entry.optString("data4");
                    address.street = CommonFunctions.escapeQuote(street == null ? "" : street);
                    address.city = CommonFunctions.escapeQuote(entry.optString("data7"));
                    address.region = CommonFunctions.escapeQuote(entry.optString("data8"));
                    address.postalCode = CommonFunctions.escapeQuote(entry.optString("data9"));
                    address.country = CommonFunctions.escapeQuote(entry.optString("data10"));
                    // Both sides go through the same PostalAddress serialization with escapeQuote,
                    // so equal components give equal strings. Example: the same street, city and
                    // postcode with the country missing on both sides still matches.
                    if (!addresses.contains(address.toString())) {
                        changedEntities.put(contactId, backup);
                    }
                    continue;

                case "vnd.android.cursor.item/phone_v2":
                    List<String> phones = this.collectPhones(local);
                    if (phones.size() == 0) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    String phone = entry.optString("data1");
                    if (!phones.contains(phone)) {
                        changedEntities.put(contactId, backup);
                    }
                    continue;
                case "vnd.android.cursor.item/website":
                    List<String> websites = this.collectWebsites(local);
                    if (websites.size() == 0) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    String url = entry.optString("data1");
                    if (!websites.contains(url)) {
                        changedEntities.put(contactId, backup);
                    }
                    continue;
                case "vnd.android.cursor.item/im":
                    JSONObject im = this.findFirstOfType(local, type);
                    if (im == null) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    String imAddress = entry.optString("data1");
                    int imProtocol = entry.optInt("data5");
                    String userImAddress = im.optString("data1");
                    int userImProtocol = im.optInt("data5");
                    if (!imAddress.equals(userImAddress) || imProtocol != userImProtocol) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    continue;
                case "vnd.android.cursor.item/photo":
                    // Photo bytes are not compared, so any contact with a photo is restored again.
                    changedEntities.put(contactId, backup);
                    continue;
                case "vnd.android.cursor.item/group_membership":
                    List<String> groupIds = this.collectGroupIds(local);
                    // collectGroupIds returns a list, possibly empty, and an empty list still
                    // fails the contains check below.
                    if (groupIds == null) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    // The backup's group id becomes a name through groupNames, and device
                    // memberships become names through groupsUtil, so groups are matched by name.
                    String groupName = this.groupNames.get(entry.getString("data1"));
                    if (!groupIds.contains(groupName)) {
                        changedEntities.put(contactId, backup);
                    }
                    continue;
                case "vnd.android.cursor.item/contact_event":
                    JSONObject event = this.findFirstOfType(local, type);
                    if (event == null) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    String startDate = entry.optString("data1");
                    String userStartDate = event.optString("data1");
                    if (!startDate.equals(userStartDate)) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    continue;

                case "vnd.android.cursor.item/note":
                    JSONObject note = this.findFirstOfType(local, type);
                    if (note == null) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    String noteContent = entry.optString("data1");
                    String userNoteContent = note.optString("data1");
                    if (!noteContent.equals(userNoteContent)) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    continue;

                case "vnd.android.cursor.item/nickname":
                    JSONObject nickname = this.findFirstOfType(local, type);
                    if (nickname == null) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    String nicknameValue = entry.optString("data1");
                    String userNicknameValue = nickname.optString("data1");
                    if (!nicknameValue.equals(userNicknameValue)) {
                        changedEntities.put(contactId, backup);
                        continue;
                    }
                    continue;

                // Kinds not listed above, including custom mimetypes, always mark the contact as
                // changed.
                default:
                    changedEntities.put(contactId, backup);
                    break;
            }
        }

    }

    // Returns "exist" when a raw contact with the same display name is present, null when none is.
    private String findExistingName(int contactId) {
        // Only the backup contact's first name row is used, because the loop returns on it. With
        // no name row, the method falls through and returns null.
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject entry : list) {
                if (!"vnd.android.cursor.item/name".equals(entry.getString("mimetype"))) {
                    continue;
                }
                String displayName = entry.optString("data1");
                String selection = "";

                // An empty display name matches raw contacts whose display name is null or empty.
                // A non-empty one is compared exactly after escapeQuote.
                if (displayName != null && displayName.length() > 0) {
                    selection = selection + ContactsContract.Data.DISPLAY_NAME + "='" + CommonFunctions.escapeQuote(displayName) + "'";
                } else {
                    selection = selection + "(" + ContactsContract.Data.DISPLAY_NAME + " is null" + " OR " + ContactsContract.Data.DISPLAY_NAME + "=\"\")";
                }

                // Raw contacts marked deleted are excluded, so a contact pending deletion does not
                // block the restore.
                selection = selection + " AND " + ContactsContract.Data.DELETED + " = '0'";
                Cursor myCursor = null;
                String found = null;

                try {
                    myCursor = this.resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, selection, null, null);
                    if (myCursor == null) {
                        ASlog.debugTagged("chk 5", "myCursor is null");
                    }
                    if (myCursor.moveToNext()) {
                        myCursor.getInt(myCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        found = "exist";
                    }
                    return found;
                } catch (Exception ex) {
                    ASlog.debugTagged(TAG, "" + ex.getMessage());
                    return null;
                } finally {
                    if (myCursor != null) {
                        myCursor.close();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a Data selection on structured-name rows that ANDs eight name parts. Each non-empty
     * part must be equal after escapeQuote, and each empty part must be null or empty. Returns
     * null when all eight parts are empty, so the caller falls back to the display name. Example:
     * given name "Ann" with every other part empty gives the name mimetype, an exact given-name
     * test and seven null-or-empty tests.
     */
    private String buildNameSelection(int contactId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject entry : list) {
                if (!"vnd.android.cursor.item/name".equals(entry.getString("mimetype"))) {
                    continue;
                }

                // Only the first name row of the backup contact is turned into a selection. The
                // display name in data1 is not part of it.
                String selection = ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/name'";
                selection = selection + " AND ";
                boolean hasCondition = false;

                String familyName = entry.optString("data3");
                if (familyName != null && familyName.length() > 0) {
                    selection = selection + ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
                            + "='" + CommonFunctions.escapeQuote(familyName) + "'";
                    hasCondition = true;
                } else {
                    selection = selection + "(" + ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
                            + " is null" + " OR " + ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME + "=\"\")";
                }

                selection = selection + " AND ";
                String middleName = entry.optString("data5");
                if (middleName != null && middleName.length() > 0) {
                    selection = selection + ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME
                            + "='" + CommonFunctions.escapeQuote(middleName) + "'";
                    hasCondition = true;
                } else {
                    selection = selection + "(" + ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME
                            + " is null" + " OR " + ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME + "=\"\")";
                }

                selection = selection + " AND ";
                String givenName = entry.optString("data2");
                if (givenName != null && givenName.length() > 0) {
                    selection = selection + ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME
                            + "='" + CommonFunctions.escapeQuote(givenName) + "'";
                    hasCondition = true;
                } else {
                    selection = selection + "(" + ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME
                            + " is null" + " OR " + ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME + "=\"\")";
                }

                selection = selection + " AND ";
                String prefix = entry.optString("data4");
                if (prefix != null && prefix.length() > 0) {
                    selection = selection + ContactsContract.CommonDataKinds.StructuredName.PREFIX
                            + "='" + CommonFunctions.escapeQuote(prefix) + "'";
                    hasCondition = true;
                } else {
                    selection = selection + "(" + ContactsContract.CommonDataKinds.StructuredName.PREFIX
                            + " is null" + " OR " + ContactsContract.CommonDataKinds.StructuredName.PREFIX + "=\"\")";
                }

                selection = selection + " AND ";
                String suffix = entry.optString("data6");
                if (suffix != null && suffix.length() > 0) {
                    selection = selection + ContactsContract.CommonDataKinds.StructuredName.SUFFIX
                            + "='" + CommonFunctions.escapeQuote(suffix) + "'";
                    hasCondition = true;
                } else {
                    selection = selection + "(" + ContactsContract.CommonDataKinds.StructuredName.SUFFIX
                            + " is null" + " OR " + ContactsContract.CommonDataKinds.StructuredName.SUFFIX + "=\"\")";
                }

                selection = selection + " AND ";
                String phoneticFamily = entry.optString("data9");
                if (phoneticFamily != null && phoneticFamily.length() > 0) {
                    selection = selection + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME
                            + "='" + CommonFunctions.escapeQuote(phoneticFamily) + "'";
                    hasCondition = true;
                } else {
                    selection = selection + "(" + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME
                            + " is null" + " OR " + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME + "=\"\")";
                }

                selection = selection + " AND ";
                String phoneticMiddle = entry.optString("data8");
                if (phoneticMiddle != null && phoneticMiddle.length() > 0) {
                    selection = selection + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME
                            + "='" + CommonFunctions.escapeQuote(phoneticMiddle) + "'";
                    hasCondition = true;
                } else {
                    selection = selection + "(" + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME
                            + " is null" + " OR " + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME + "=\"\")";
                }

                selection = selection + " AND ";
                String phoneticGiven = entry.optString("data7");
                if (phoneticGiven != null && phoneticGiven.length() > 0) {
                    selection = selection + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME
                            + "='" + CommonFunctions.escapeQuote(phoneticGiven) + "'";
                    hasCondition = true;
                } else {
                    selection = selection + "(" + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME
                            + " is null" + " OR " + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME + "=\"\")";
                }

                // This turns false only when every part took the null-or-empty branch. Such a
                // selection would match any blank name row, so null is returned.
                if (hasCondition) {
                    return selection;
                }
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * True when the backup contact has at least one structured-name row. allFieldsExist uses it to
     * send named contacts straight to insertion.
     */
    private boolean hasNameData(int contactId) {
        boolean hasName = false;
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject item : list) {
                if ("vnd.android.cursor.item/name".equals(item.optString("mimetype"))) {
                    hasName = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasName;
    }

    /**
     * Indexes device contacts by the display name of each contact's first name row. Contacts
     * without a name row, or whose first name row has an empty display name, are left out. When
     * two device contacts share a display name, the one visited later in HashMap order replaces
     * the earlier one.
     */
    @NonNull
    private Map<String, List<JSONObject>> indexEntitiesByName(Map<Integer, List<JSONObject>> source) {
        Map<String, List<JSONObject>> nameMap = new HashMap<String, List<JSONObject>>();
        for (Integer contactId : source.keySet()) {
            List<JSONObject> list = source.get(contactId);
            for (JSONObject entry : list) {
                if (!"vnd.android.cursor.item/name".equals(entry.optString("mimetype"))) {
                    continue;
                }

                String displayName = entry.optString("data1");
                if (TextUtils.isEmpty(displayName)) {
                    break;
                }
                nameMap.put(displayName, list);
                break;
            }
        }
        return nameMap;
    }

    /**
     * Queues a new raw contact plus one data row for each backup row, all back-referenced to that
     * insert's queue index. Name and nickname receive the index through their rawId parameter, and
     * the other helpers use FORCE mode. An exception stops the remaining rows, but the operations
     * queued before it stay in the queue.
     */
    private void insertContact(int contactId) {
        try {
            List<JSONObject> list = this.entityMap.get(contactId);
            // The 0 is ignored for inserts. What matters is the returned index, which every data
            // row of this contact references.
            int backReference = this.addRawContactOp(0, false);

            for (JSONObject entry : list) {
                switch (entry.getString("mimetype")) {
                    case "vnd.android.cursor.item/phone_v2":
                        this.insertPhone(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    case "vnd.android.cursor.item/email_v2":
                        this.insertEmail(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    case "vnd.android.cursor.item/postal-address_v2":
                        this.insertPostalAddress(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    case "vnd.android.cursor.item/organization":
                        this.insertOrganization(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    case "vnd.android.cursor.item/name":
                        this.insertName(backReference, entry);
                        break;

                    case "vnd.android.cursor.item/nickname":
                        this.insertNickname(backReference, entry);
                        break;

                    case "vnd.android.cursor.item/group_membership":
                        this.insertGroupMembership(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry,
                                null);
                        break;

                    case "vnd.android.cursor.item/photo":
                        this.insertPhoto(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    case "vnd.android.cursor.item/contact_event":
                        this.insertContactEvent(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    case "vnd.android.cursor.item/website":
                        this.insertWebsite(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    case "vnd.android.cursor.item/note":
                        this.insertNote(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    case "vnd.android.cursor.item/im":
                        this.insertIm(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;

                    // Kinds without a dedicated helper fall back to copying their dataN columns as
                    // generic data.
                    default:
                        this.insertGenericData(0,
                                ContactCpRestoreComposer.SaveMode.FORCE,
                                backReference,
                                entry);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists data1 of every email row. Empty addresses are included as empty strings.
     */
    private List<String> collectEmails(List<JSONObject> list) {
        List<String> emails = new ArrayList<String>();
        for (JSONObject entry : list) {
            if (!"vnd.android.cursor.item/email_v2".equals(entry.optString("mimetype"))) {
                continue;
            }
            emails.add(entry.optString("data1"));
        }
        return emails;
    }

    /**
     * Turns each device membership's group row id into a group name through groupsUtil. Ids it
     * cannot resolve are added as whatever it returns for them.
     */
    private List<String> collectGroupIds(List<JSONObject> list) {
        List<String> groups = new ArrayList<String>();
        for (JSONObject entry : list) {
            if (!"vnd.android.cursor.item/group_membership".equals(entry.optString("mimetype"))) {
                continue;
            }
            groups.add(this.groupsUtil.getGroupNameById(entry.optString("data1")));
        }
        return groups;
    }

    /**
     * Lists the numbers of every phone row exactly as stored, so "+1 555" and "1555" count as
     * different numbers.
     */
    private List<String> collectPhones(List<JSONObject> list) {
        List<String> phones = new ArrayList<String>();
        for (JSONObject entry : list) {
            if (!"vnd.android.cursor.item/phone_v2".equals(entry.optString("mimetype"))) {
                continue;
            }
            phones.add(entry.optString("data1"));
        }
        return phones;
    }

    /**
     * Serializes each address the same way keepChangedEntities does, so the strings can be
     * compared directly.
     */
    private List<String> collectPostalAddresses(List<JSONObject> list) {
        List<String> addresses = new ArrayList<String>();
        for (JSONObject entry : list) {
            if (!"vnd.android.cursor.item/postal-address_v2".equals(entry.optString("mimetype"))) {
                continue;
            }

            PostalAddress address = new PostalAddress();
            address.poBox = entry.optString("data5");

            String street = entry.optString("data4");
            address.street = CommonFunctions.escapeQuote(street == null ? "" : street);

            address.city = CommonFunctions.escapeQuote(entry.optString("data7"));
            address.region = CommonFunctions.escapeQuote(entry.optString("data8"));
            address.postalCode = CommonFunctions.escapeQuote(entry.optString("data9"));
            address.country = CommonFunctions.escapeQuote(entry.optString("data10"));
            addresses.add(address.toString());
        }
        return addresses;
    }

    /**
     * Lists data1 of every website row.
     */
    private List<String> collectWebsites(List<JSONObject> list) {
        List<String> websites = new ArrayList<String>();
        for (JSONObject entry : list) {
            if (!"vnd.android.cursor.item/website".equals(entry.optString("mimetype"))) {
                continue;
            }
            websites.add(entry.optString("data1"));
        }
        return websites;
    }

    /**
     * Returns the backup contacts that need restoring, keyed by contact id, or null when the
     * device has no eligible contacts. Device rows are loaded, indexed by display name, and each
     * backup contact is then checked. A contact with no name row, or whose display name has no
     * device match, counts as changed. Otherwise the per-field comparison decides.
     */
    private Map<Integer, List<JSONObject>> findChangedEntities() throws Exception {
        long startTime = System.currentTimeMillis();
        ArrayList<Integer> localIds = this.queryLocalContactIds();
        ASlog.debugTagged("dbg",
                "dbg 1 time=" + (System.currentTimeMillis() - startTime)
                        + " local_id_list.size()=" + localIds.size());

        // With no device contacts, prepareOutputDir treats null as the cue to insert every backup
        // contact without checks.
        if (localIds.size() == 0) {
            return null;
        }

        Map<Integer, List<JSONObject>> changedEntities = new HashMap<Integer, List<JSONObject>>();
        Map<Integer, List<JSONObject>> localEntities = this.loadRawEntities(localIds);
        ASlog.errorBuild("dbg",
                "dbg 2 time=" + (System.currentTimeMillis() - startTime)
                        + " local_id_entityMap.size()=" + localEntities.size());

        Map<String, List<JSONObject>> localNameMap = this.indexEntitiesByName(localEntities);
        ASlog.errorBuild("dbg",
                "dbg 3 time=" + (System.currentTimeMillis() - startTime)
                        + " local_name_entity_Map.size()=" + localNameMap.size());

        for (Integer contactId : this.entityMap.keySet()) {
            boolean hasName = false;
            List<JSONObject> list = this.entityMap.get(contactId);
            for (JSONObject entry : list) {
                if (!"vnd.android.cursor.item/name".equals(entry.optString("mimetype"))) {
                    continue;
                }
                hasName = true;
                // Looks up the backup display name exactly. An empty backup display name cannot
                // match, because empty names are never indexed.
                List<JSONObject> localMatches = localNameMap.get(entry.optString("data1"));
                if (localMatches == null) {
                    changedEntities.put(contactId, list);
                    break;
                }
                this.keepChangedEntities(changedEntities, contactId, list, localMatches);
            }

            // A contact without a name row cannot be matched by display name, so it is always
            // restored.
            if (!hasName) {
                changedEntities.put(contactId, list);
            }
        }

        return changedEntities;
    }

    /**
     * Returns the first row of the given mimetype, or null when there is none or the mimetype is
     * empty.
     */
    private JSONObject findFirstOfType(List<JSONObject> list, String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        for (JSONObject entry : list) {
            if (mimeType.equals(entry.optString("mimetype"))) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Collects the ids of device contacts that the comparison will consider. When the Contacts
     * table has an account_type column, contacts from SIM accounts and from a fixed list of
     * third-party app accounts are excluded. Without that column, every contact id is returned.
     */
    @NonNull
    private ArrayList<Integer> queryLocalContactIds() {
        String selection = null;
        if (CommonFunctions.hasColumn(this.context, "account_type", ContactsContract.Contacts.CONTENT_URI.toString())) {
            selection = " (account_type != 'com.android.sim'  AND account_type != 'ztespecial_sim.com'  AND  account_type != 'ztespecial_usim.com' AND account_type != 'SIM Account' AND account_type != 'USIM Account' AND account_type != 'UIM Account' AND account_type != 'com.tencent.mm.account' AND account_type != 'com.tencent.mobileqq.account') ";
        }
        Cursor cursor = this.resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"}, selection, null, null);
        ArrayList<Integer> ids = new ArrayList<Integer>();

        // The cursor is positioned on the first row before the loop, and the loop stops once
        // moveToNext passes the last row. An empty cursor adds nothing.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(0));
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        if (cursor != null) {
            cursor.close();
        }

        return ids;
    }

    /**
     * Reads every raw contact entity row on the device and keeps those whose contact id appears in
     * ids, converting each row into a JSONObject keyed by column name. The rows are grouped by
     * contact id like entityMap, so they can be compared with the backup. ids.contains is a linear
     * scan for every row.
     */
    @NonNull
    private Map<Integer, List<JSONObject>> loadRawEntities(ArrayList<Integer> ids) throws JSONException {
        Uri uri = ContactsContract.RawContactsEntity.CONTENT_URI.buildUpon()
                .appendQueryParameter("for_export_only", "1")
                .build();

        Cursor cursor = this.resolver.query(uri, null, null, null, null, null);
        Map<Integer, List<JSONObject>> entities = new HashMap<Integer, List<JSONObject>>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                if (ids.contains(contactId)) {
                    JSONObject row = new JSONObject();
                    for (String column : cursor.getColumnNames()) {
                        int columnIndex = cursor.getColumnIndex(column);
                        int type = cursor.getType(columnIndex);
                        // These are the Cursor field type values. Integers (1) and strings (3) are
                        // copied, blobs (4) become base64 without line breaks, and null and float
                        // columns (0 and 2) are left out of the JSON.
                        switch (type) {
                            case 1:
                                row.put(column, cursor.getInt(columnIndex));
                                break;
                            case 3:
                                row.put(column, cursor.getString(columnIndex));
                                break;
                            case 4:
                                byte[] blob = cursor.getBlob(columnIndex);
                                // Empty or null blobs add no key, so optString on such a column
                                // later reads as empty.
                                if (blob != null && blob.length > 0) {
                                    row.put(column, new String(Base64.encode(blob, Base64.NO_WRAP)));
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    List<JSONObject> values;
                    if (!entities.containsKey(contactId)) {
                        values = new ArrayList<JSONObject>();
                        entities.put(contactId, values);
                    } else {
                        values = entities.get(contactId);
                    }
                    values.add(row);
                }
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        if (cursor != null) {
            cursor.close();
        }
        return entities;
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "restore compose begin");
        if (!this.loadBackupEntities()) {
            return 8194;
        }

        Map<Integer, List<JSONObject>> changedEntities;
        try {
            changedEntities = this.findChangedEntities();
        } catch (Exception ex) {
            ex.printStackTrace();
            return this.startRestore(false);
        }

        if (changedEntities == null) {
            return this.startRestore(true);
        }

        // Unchanged contacts count as already done. Example: 10 backup contacts with 7 changed
        // start progress at 3, and startRestore adds the other 7.
        this.progress = this.entityMap.size() - changedEntities.size();
        // The map is emptied in place and refilled, so startRestore and the helpers see only the
        // changed contacts.
        this.entityMap.clear();

        for (Integer contactId : changedEntities.keySet()) {
            this.entityMap.put(contactId, changedEntities.get(contactId));
        }

        // When nothing changed, the method returns 8193 without touching the provider.
        if (this.entityMap.size() == 0) {
            return 8193;
        }

        return this.startRestore(false);
    }

    /**
     * Reports resultCode when it is 0 or more; otherwise the count comes from the base class.
     */
    @Override
    public int getErrorCount() {
        if (this.resultCode >= 0) {
            return this.resultCode;
        }
        return super.getErrorCount();
    }

    /**
     * Called last by restoreAllFields. Its body is empty, so it queues nothing.
     */
    private void restoreExtras(int contactId, int rawId) {
    }

    /**
     * Names the "Contact" subfolder used by this data type.
     */
    @Override
    public String getSubFolder() {
        return "Contact";
    }

    /**
     * Besides returning true, sets errorCount to the backup item count for this data type as a
     * side effect.
     */
    @Override
    public boolean isRemote() {
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }

    /**
     * Holds the escaped components of a postal address so two addresses can be compared as
     * strings. Equal components serialize to equal JSON, which collectPostalAddresses and
     * keepChangedEntities rely on.
     */
    class PostalAddress {
        String poBox;
        String street;
        String city;
        String region;
        String postalCode;
        String country;

        /**
         * Serializes the components with Gson to build the comparison key.
         */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Chooses how a data row is tied to a raw contact. INSERT adds a row to an existing raw id.
     * UPDATE rewrites that raw contact's rows of the same mimetype, or for groups inserts only
     * memberships that are missing. FORCE inserts a row that back-references a raw contact
     * inserted earlier in the same batch.
     */
    enum SaveMode {
        INSERT,
        UPDATE,
        FORCE
    }

}
