/*
 * Caches contact groups read from the contacts provider, creates missing groups, and finds which
 * contacts belong to given groups. The first constructor call in the process runs
 * initDefaultAccount, which picks local-groups mode or account mode and stores that choice in
 * static fields that loadGroups, createGroup, queryMembershipCursor and getMimeType all read.
 * loadGroups fills the per-instance cache that getGroupIdByName, getGroupNameById and
 * getOrCreateGroupId search, and createGroup appends each new group to it. collectAllContacts goes
 * from group ids to raw contact ids through membership rows, then to contact ids, merging results
 * into ContactData entries that list group names.
 */
package com.braranor.backup.format.vxx.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.braranor.backup.utils.VersionInfo;
import com.braranor.log.ASlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupsUtil
{

    private ContentResolver resolver;

    private List<GroupsData> groups = null;
    private List<GroupsData> pendingGroups = null;

    /**
     * Static, so the mode found by the first instance applies to every later instance.
     */
    private static boolean localGroups = false;
    /**
     * Set before any probing, so the account lookup runs once per process even if it fails or
     * throws.
     */
    private static boolean initialized = false;
    private static String defaultAccountName = null;
    private static String defaultAccountType = null;

    public GroupsUtil(ContentResolver resolver) {
        super();
        this.resolver = resolver;
        groups = new LinkedList<GroupsData>();
        pendingGroups = new LinkedList<GroupsData>();

        initDefaultAccount();

    }

    /**
     * Inner class, so each GroupsData needs an enclosing GroupsUtil; name and id are kept in a map
     * and returned as strings, or null when absent.
     */
    public class GroupsData{

        Map<String, Object> values;

        public GroupsData(String name, String id){
            values = new HashMap<String, Object>();
            values.put("name", name);
            values.put("id", id);
        }

        public String getId(){

            if(values.get("id") != null)
                return values.get("id").toString();
            else
                return null;
        }

        public String getName(){

            if(values.get("name") != null)
                return values.get("name").toString();
            else
                return null;
        }

    }

    /**
     * Accumulates the names of every group a contact was found in while collectContacts runs.
     */
    public static class ContactData{
        List<String> groups = null;
        String contactId = null;

        public ContactData(String contactId){
            groups = new LinkedList<String>();
            this.contactId = contactId;
        }

        public void addGroup(String name){
            groups.add(name);
        }

        public List<String> getGroups(){
            return groups;
        }

        public String getContactId(){
            return contactId;
        }
    }

    /**
     * A non-null cursor from the local-groups URI switches on local mode; an exception or null
     * cursor leaves the flag as it was, and nothing here ever sets it back to false.
     */
    private boolean probeLocalGroups() {
        try {
            Cursor cursor = resolver.query(
                    Uri.parse("content://com.android.contacts.groups/local-groups/"),
                    null, null, null, null);
            if (cursor != null) {
                localGroups = true;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localGroups;
    }
    private void closeQuietly(Cursor cursor) {

        if (cursor == null) {
            return;
        }
        cursor.close();
    }

    /** Query the raw contact IDs in the specified group. */
    private Cursor queryMembershipCursor(String groupId) {
        // The selection has the form "mimetype = '<membership type>' AND <group row id column>=?"
        // with the group id bound, so it finds the membership data rows pointing at that group.
        String membershipMimeType = localGroups?"vnd.android.cursor.item/local-groups":GroupMembership.CONTENT_ITEM_TYPE;
        StringBuilder sb = new StringBuilder(Data.MIMETYPE + " = '"
                + membershipMimeType);
        sb.append("' AND " + GroupMembership.GROUP_ROW_ID + "=?");
        return resolver.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID
        }, sb.toString(), new String[] { groupId }, null);
    }

    /**
     * Returns an empty list when the query returns null, yields no rows or throws; the cursor is
     * closed in every case.
     */
    private List<String> getRawContactIds(String groupId) {
        List<String> rawIds = new LinkedList<String>();
        Cursor membership = null;
        try {
            membership = queryMembershipCursor(groupId);
            if (membership != null && membership.moveToFirst()) {
                while (!membership.isAfterLast()) {
                    rawIds.add(membership.getString(membership.getColumnIndex(Data.RAW_CONTACT_ID)));
                    membership.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(membership);
        }
        return rawIds;
    }

    /**
     * Starts from non-deleted rows and adds a NOT NULL check for each default account field that
     * was found; with both found the text is "deleted=0  AND account_name NOT NULL  AND
     * account_type NOT NULL ". Only the account-mode query in loadGroups uses it.
     */
    private String buildGroupSelection(){
        String selection = new String(RawContacts.DELETED + "=" + "0 ");
        if(defaultAccountName != null){
            selection += " AND " + new String(RawContacts.ACCOUNT_NAME + " NOT NULL ");
        }
        if(defaultAccountType != null){
            selection += " AND " + new String(RawContacts.ACCOUNT_TYPE + " NOT NULL ");
        }
        return selection;
    }

    /**
     * Order matters: when local groups exist it returns before reading any account, so both
     * default account fields stay null in local mode.
     */
    private void initDefaultAccount() {
        if (initialized)
            return;
        initialized = true;

        if (probeLocalGroups()){
            return;
        }
        try {
            String[] projection = new String[] {
                    RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE
            };
            Uri uri = RawContacts.CONTENT_URI;
            // The account of the first raw contact row becomes the default used when creating
            // groups in account mode.
            Cursor cursor = resolver.query(uri, projection, null, null, null);
            // With no raw contacts it returns here, so the listed-model fallback below is also
            // skipped.
            if (cursor.moveToFirst() == false) {
                cursor.close();
                return;
            }
            defaultAccountName = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME));
            defaultAccountType = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
            ASlog.infoMsg("DEFAULT_ACCOUNT_NAME=" + defaultAccountName + " , DEFAULT_ACCOUNT_TYPE=" + defaultAccountType);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback applies only on listed models whose lookup found no account name.
        if(VersionInfo.getInstance().isListedModel() && defaultAccountName==null){
            defaultAccountName="Phone";
            defaultAccountType="Local Phone Account";
        }

    }

    /**
     * Depends on the cache: loadGroups must have run for existing groups to be found. After a
     * successful createGroup the second lookup succeeds because createGroup appends the new group;
     * if creation fails the result is null.
     */
    public String getOrCreateGroupId(String name){

        String groupId = getGroupIdByName(name);
        if(groupId == null){
            if(createGroup(name)){
                groupId = getGroupIdByName(name);
            }
        }
        return groupId;
    }

    /**
     * In account mode the default account name and type are written even when they are null.
     * Returns false on a null insert result or an exception, and true only after the new group is
     * added to the cache.
     */
    public boolean createGroup(String name){

        try{

            ContentValues values = new ContentValues();

            Uri groupUri = null;
            if(localGroups)
            {
                values.put(Groups.TITLE, name);
                groupUri = resolver.insert(Uri.parse("content://com.android.contacts.groups/local-groups/"), values);
            }
            else
            {
                values.put(RawContacts.ACCOUNT_NAME, defaultAccountName);
                values.put(RawContacts.ACCOUNT_TYPE, defaultAccountType);
                values.put(Groups.TITLE, name);
                groupUri = resolver.insert(Groups.CONTENT_URI, values);
            }

            if(groupUri == null)
            {
                ASlog.infoTagged("group", "error");
                return false;
            }
            else
            {
                // The id is the last path segment of the returned URI, so a result ending in
                // "/groups/42" gives "42".
                String id = ContentUris.parseId(groupUri) + "";
                groups.add(new GroupsData(name, id));
                return true;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Linear search by exact id; returns null when no entry matches.
     */
    public ContactData findContact(List<ContactData> contacts, String contactId){
        ContactData contact = null;
        for(ContactData contactData : contacts){
            if(contactData.getContactId().equals(contactId)){
                contact = contactData;
                break;
            }
        }
        return contact;
    }

    public void collectGroupContacts(String groupId, String name, List<ContactData> contacts){

        List<String> rawContactIds = getRawContactIds(groupId);
        // At most 500 ids go into one query, below SQLite's limit of 999 bound values.
        for (int from = 0; from < rawContactIds.size(); from += 500) {
            // For 1200 ids the slices are 0–500, 500–1000 and 1000–1200, each handled by a
            // separate query that appends to the same contacts list.
            collectContacts(rawContactIds.subList(from, Math.min(from + 500, rawContactIds.size())), name, contacts);
        }
    }

    /**
     * Each returned row adds the group name to its contact, creating the ContactData on first
     * sight. Names are not de-duplicated, so a contact whose two raw contacts are both in the
     * group lists the name twice.
     */
    private void collectContacts(List<String> rawContactIds, String name, List<ContactData> contacts){
        ContactData contact = null;
        List<String> ids = new ArrayList<String> ();
        StringBuilder selectionBuilder = new StringBuilder(RawContacts.DELETED + "=" + "0 AND ");
        selectionBuilder.append(RawContacts._ID);
        // The leading 0 keeps the IN list valid and lets every id be appended after a comma; ids 5
        // and 9 give "_id IN ( 0,?,?)" with arguments "5" and "9".
        selectionBuilder.append(" IN ( 0");
        for (String id : rawContactIds) {
            selectionBuilder.append(',');
            selectionBuilder.append('?');
            ids.add(id);
        }
        selectionBuilder.append(')');

        Cursor cursor = null;

        try{

            cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.CONTACT_ID}, selectionBuilder.toString(), ids.toArray(new String[0]), null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(RawContacts.CONTACT_ID));

                    contact = findContact(contacts, contactId);

                    if(contact == null){
                        contact = new ContactData(contactId);
                        contacts.add(contact);
                    }
                    contact.addGroup(name);

                    cursor.moveToNext();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            closeQuietly(cursor);
        }

    }

    /**
     * groupIds and groupNames are paired by index, so groupNames must have at least as many
     * entries as groupIds.
     */
    public List<ContactData> collectAllContacts(List<String> groupIds, List<String> groupNames){
        List<ContactData> contacts = new LinkedList<GroupsUtil.ContactData>();
        for(int index=0; index<groupIds.size(); index++){
            collectGroupContacts(groupIds.get(index), groupNames.get(index), contacts);
        }
        return contacts;
    }

    /**
     * Returns the id of the first cached group whose name matches exactly, case included, or null.
     */
    public String getGroupIdByName(String name){
        String groupId = null;
        for(GroupsData group : groups){
            if(group.getName().equals(name)){
                groupId = group.getId();
                break;
            }
        }
        return groupId;
    }

    public String getGroupNameById(String id){
        String groupName = null;
        for(GroupsData group : groups){
            if(group.getId().equals(id)){
                groupName = group.getName();
                break;
            }
        }
        return groupName;
    }

    /**
     * Clears the cache before querying, so repeated calls replace the list; on a null or empty
     * cursor or an exception the cache is left empty.
     */
    public void loadGroups()
    {
        if(groups == null)
            return;
        else
            groups.clear();

        final String selection = buildGroupSelection();

        String[] PROJECTION = {Groups.TITLE, Groups._ID};

        Cursor cursor = null;
        try{
            // Local mode queries the local-groups URI with no selection, while account mode
            // filters with buildGroupSelection.
            if(localGroups)
            {
                cursor = resolver.query(Uri.parse("content://com.android.contacts.groups/local-groups/"), PROJECTION, null, null, null);
            }
            else
            {
                cursor = resolver.query(Groups.CONTENT_URI, PROJECTION, selection, null, null);
            }

            if(cursor == null || cursor.getCount() < 1)
                return;

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
                    String id = cursor.getString(cursor.getColumnIndex(Groups._ID));
                    groups.add(new GroupsData(name, id));
                    cursor.moveToNext();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            closeQuietly(cursor);
        }
    }

    public List<GroupsData> getGroups(){
        return groups;
    }
    /**
     * Gives the same membership mimetype that queryMembershipCursor filters on, so callers writing
     * membership rows match what this class reads.
     */
    public String getMimeType(){
        return localGroups ? "vnd.android.cursor.item/local-groups" : GroupMembership.CONTENT_ITEM_TYPE;
    }

}
