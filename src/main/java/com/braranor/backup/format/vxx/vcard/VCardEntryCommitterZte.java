/*
 * Receives parsed vCard entries through the VCardEntryHandler callbacks and writes them into the
 * Android contacts provider as batches of ContentProviderOperations. onEntryCreated hands each
 * entry to commitEntry. An entry with no name parts is skipped when a non-deleted raw contact with
 * the same display name already exists; every other entry is queued as one raw-contact insert
 * followed by data-row inserts that back-reference it. Operations and the entries they came from
 * build up in operationList and pendingEntries, which flushBatch applies together at size limits
 * and then clears. A failed batch is rebuilt and applied one entry at a time, and onEnd forces out
 * the last partial batch.
 */
package com.braranor.backup.format.vxx.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.log.ASlog;
import com.braranor.vcard.VCardConfig;
import com.braranor.vcard.VCardEntry;
import com.braranor.vcard.VCardEntry.EmailData;
import com.braranor.vcard.VCardEntry.ImData;
import com.braranor.vcard.VCardEntry.OrganizationData;
import com.braranor.vcard.VCardEntry.PhoneData;
import com.braranor.vcard.VCardEntry.PhotoData;
import com.braranor.vcard.VCardEntry.PostalData;
import com.braranor.vcard.VCardEntryHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Callers are expected to call onStart, then onEntryCreated once per entry, then onEnd. The
 * batching state is cleared only by onStart and by each flush, so an instance keeps one running
 * batch across all of its entries.
 */
public class VCardEntryCommitterZte implements VCardEntryHandler {
    private static final HashSet<String> specialAccountTypes = new HashSet();
    private Account account;
    private ContentResolver contentResolver;
    private GroupsUtil groupsUtil = null;
    /**
     * Set once addRawContactOperation has queued an update for the current entry, so that a second
     * update for that entry is skipped. onEntryCreated clears it before each entry.
     */
    boolean hasUpdate = false;
    /**
     * vCard type from the constructor, passed to PostalData.getFormattedAddress when data1 of each
     * postal row is built.
     */
    private int postalFormat;
    private ArrayList<Uri> insertedUris = new ArrayList();
    /**
     * Operations waiting for the next applyBatch. Back references in it are positions in this
     * list, so it is only ever cleared as a whole and never trimmed from the front.
     */
    ArrayList<ContentProviderOperation> operationList = new ArrayList();
    /**
     * Entries whose operations are currently in operationList. They are kept so that a failed
     * batch can be rebuilt entry by entry, and they are cleared together with operationList.
     */
    ArrayList<VCardEntry> pendingEntries = new ArrayList();
    /**
     * Milliseconds summed over all onEntryCreated calls, including any flushes those calls
     * trigger. onEnd logs it when performance logging is on.
     */
    private long totalTimeMillis;

    static {
        specialAccountTypes.add("ztespecial_sim.com");
        specialAccountTypes.add("ztespecial_usim.com");
        specialAccountTypes.add("SIM Account");
        specialAccountTypes.add("USIM Account");
        specialAccountTypes.add("UIM Account");
    }

    public VCardEntryCommitterZte(ContentResolver contentResolver, Account account, int vcardType) {
        this.contentResolver = contentResolver;
        this.account = account;
        this.postalFormat = vcardType;
        // Groups are loaded once here, before any entry reaches addGroups and its
        // getOrCreateGroupId lookups.
        this.groupsUtil = new GroupsUtil(this.contentResolver);
        this.groupsUtil.loadGroups();
    }

    /**
     * Case-sensitive exact match. It returns false for a null target, a null list or an empty
     * list, and null elements never match.
     */
    private boolean listContains(String target, List<String> lhs) {
        if (target == null || lhs == null || lhs.size() < 1) {
            return false;
        }
        for (String t : lhs) {
            if (t != null && target.equals(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when all ten name and phonetic-name fields are null or empty. The display name is
     * not checked. For such an entry addNameData writes no name row.
     */
    private boolean isEmptyEntry(VCardEntry entry) {
        return TextUtils.isEmpty(entry.getFamilyName()) && TextUtils.isEmpty(entry.getMiddleName()) && TextUtils.isEmpty(entry.getGivenName()) && TextUtils.isEmpty(entry.getPrefix()) && TextUtils.isEmpty(entry.getSuffix()) && TextUtils.isEmpty(entry.getFormattedName()) && TextUtils.isEmpty(entry.getPhoneticFamilyName()) && TextUtils.isEmpty(entry.getPhoneticMiddleName()) && TextUtils.isEmpty(entry.getPhoneticGivenName()) && TextUtils.isEmpty(entry.getPhoneticFullName());
    }

    /**
     * Routing: if any name part is set, buildNameSelection returns a non-null string and the entry
     * is queued with no duplicate lookup. With no name parts, findExistingContact decides the
     * outcome. "exist" skips the entry, "" queues it through queueExistingEntry, and null (a
     * failed query) queues it through queueNewEntry. Both queue paths add the entry in the same
     * way.
     */
    private void commitEntry(VCardEntry entry) {
        String uri = buildNameSelection(entry);
        if (uri == null) {
            uri = findExistingContact(entry);
        }
        if (uri == null) {
            queueNewEntry(entry);
        } else if (!uri.startsWith("exist")) {
            queueExistingEntry(entry, uri);
        }
    }

    /**
     * Queues the raw-contact operation for one entry and returns the position that its data rows
     * back-reference. An update targets rawContactId, returns 0 and runs at most once per entry.
     * An insert returns the list size from before it was added.
     */
    private int addRawContactOperation(int rawContactId, boolean updateRaw, String star) {
        Builder builder;
        int backIndex = 0;
        if (updateRaw) {
            if (this.hasUpdate) {
                return 0;
            }
            builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(RawContacts.CONTENT_URI, (long) rawContactId));
        } else {
            builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
            // For example, with 37 operations already queued this insert sits at index 37. Its
            // data rows pass 37 to withValueBackReference, so at apply time the provider puts the
            // new raw contact's id into their raw_contact_id.
            backIndex = this.operationList.size();
        }
        if (star != null && !star.isEmpty()) {
            builder.withValue("starred", star);
        }
        // With an account, the raw contact is tied to that account's name and type.
        if (this.account != null) {
            builder.withValue("account_name", this.account.name);
            builder.withValue("account_type", this.account.type);
            if ("com.google".equals(this.account.type)) {
                Cursor c = this.contentResolver.query(Groups.CONTENT_URI, new String[]{"sourceid"}, "title=?", new String[]{"System Group: My Contacts"}, null);
                if (c != null) {
                    try {
                        c.moveToFirst();
                    } finally {
                        c.close();
                    }
                }
            }
        } else {
            // With no account, aggregation_mode is set to 0, the provider's default aggregation
            // mode.
            builder.withValue("aggregation_mode", Integer.valueOf(0));
        }
        this.operationList.add(builder.build());
        if (updateRaw) {
            this.hasUpdate = true;
        }
        return backIndex;
    }

    /**
     * The check against 200 only calls flushIfFull, and that method's own rule of more than 450
     * operations decides whether anything is written.
     */
    private void queueNewEntry(VCardEntry entry) {
        addEntry(entry, 0);
        if (this.operationList.size() >= 200) {
            flushIfFull();
        }
    }

    /**
     * Adds the entry exactly as queueNewEntry does. The string passed in is not used in building
     * any operation.
     */
    private void queueExistingEntry(VCardEntry entry, String outColumn) {
        addEntry(entry, 0);
        if (this.operationList.size() >= 200) {
            flushIfFull();
        }
    }

    /**
     * Each inner list holds a mimetype followed by values for data1, data2 and so on, and each
     * usable list becomes one Data row. Type 2 inserts against a known rawContactId, type 3
     * updates the row that has that raw contact and mimetype, and any other type inserts with a
     * back reference to backIndex.
     */
    private void addCustomFields(int rawContactId, List<List<String>> fieldsList, int type, int backIndex) {
        if (fieldsList != null) {
            Builder builder = null;
            for (List<String> c : fieldsList) {
                int idx = 0;
                int col = c.size();
                // Lists with fewer than two items, or with an empty mimetype, are skipped and
                // produce no operation.
                if (col >= 2 && !TextUtils.isEmpty((CharSequence) c.get(0))) {
                    // Keeps the mimetype plus at most 16 values, for data1 through data16. For
                    // example, a list of 20 items is cut to its first 17.
                    if (col > 16) {
                        c = c.subList(0, 17);
                    }
                    for (String value : c) {
                        if (idx == 0) {
                            if (type == 2) {
                                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                                builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                            } else if (type == 3) {
                                builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
                                builder.withSelection("raw_contact_id=? AND mimetype = ?", new String[]{String.valueOf(rawContactId), value});
                            } else {
                                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                                builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                            }
                            builder.withValue("mimetype", value);
                        } else if (!TextUtils.isEmpty(value)) {
                            builder.withValue("data" + idx, value);
                        }
                        idx++;
                    }
                    this.operationList.add(builder.build());
                }
            }
        }
    }

    /**
     * Writes one event row for the given date string, using the same type 2, type 3 and
     * back-reference choice as addCustomFields. Nothing is queued when the date is null or empty.
     */
    private void addEventData(int rawContactId, String date, int type, int backIndex) {
        if (!TextUtils.isEmpty(date)) {
            Builder builder;
            if (type == 2) {
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
            } else if (type == 3) {
                builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
                builder.withSelection("raw_contact_id=? AND mimetype = ?", new String[]{String.valueOf(rawContactId), "vnd.android.cursor.item/contact_event"});
            } else {
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
            }
            builder.withValue("mimetype", "vnd.android.cursor.item/contact_event");
            builder.withValue("data1", date);
            // Event type 3 is the provider's birthday type, which matches the birthday value that
            // addAllData passes in.
            builder.withValue("data2", Integer.valueOf(3));
            this.operationList.add(builder.build());
        }
    }

    /**
     * Queues the entry's operations and then lets flushIfFull apply the batch once it holds more
     * than 450 operations.
     */
    private void addEntry(VCardEntry entry, int backIndex) {
        addContact(entry, backIndex);
        flushIfFull();
    }

    /**
     * One insert per email. Type 2 sets raw_contact_id directly and type 1 uses the back
     * reference. Type 0 in data2 is the provider's custom type, so only then is the label written
     * to data3.
     */
    private void addEmails(int rawContactId, List<EmailData> emailList, int type, int backIndex) {
        if (emailList != null) {
            for (EmailData email : emailList) {
                Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (type == 2) {
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                } else if (type == 1) {
                    builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                }
                builder.withValue("mimetype", "vnd.android.cursor.item/email_v2");
                builder.withValue("data2", Integer.valueOf(email.type));
                if (email.type == 0) {
                    builder.withValue("data3", email.label);
                }
                builder.withValue("data1", email.address);
                if (email.isPrimary) {
                    builder.withValue("is_primary", Integer.valueOf(1));
                }
                this.operationList.add(builder.build());
            }
        }
    }

    /**
     * One group-membership row per non-empty group name. With type 3, names already in srcList are
     * skipped, so existing memberships are not added twice. If getOrCreateGroupId returns null,
     * that name adds no row.
     */
    private void addGroups(int rawContactId, List<String> groupList, int type, int backIndex, List<String> srcList) {
        if (groupList == null) {
            return;
        }
        for (String name : groupList) {
            if (name != null && name.length() >= 1) {
                Builder builder;
                if (type == 2) {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                } else if (type == 3) {
                    if (listContains(name, srcList)) {
                        continue;
                    }
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                } else {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                }
                String id = this.groupsUtil.getOrCreateGroupId(name);
                if (id != null) {
                    builder.withValue("mimetype", this.groupsUtil.getMimeType());
                    builder.withValue("data1", id);
                    this.operationList.add(builder.build());
                }
            }
        }
    }

    /**
     * One IM row per entry in the list. data2 holds the IM type, data1 the address and data5 the
     * protocol number, and raw_contact_id follows the same type 2 or type 1 rule as addEmails.
     */
    private void addIms(int rawContactId, List<ImData> imList, int type, int backIndex) {
        if (imList != null) {
            for (ImData im : imList) {
                Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (type == 2) {
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                } else if (type == 1) {
                    builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                }
                builder.withValue("mimetype", "vnd.android.cursor.item/im");
                builder.withValue("data2", Integer.valueOf(im.type));
                builder.withValue("data1", im.address);
                builder.withValue("data5", Integer.valueOf(im.protocol));
                // Protocol -1 is the provider's custom protocol, so only then is the custom
                // protocol name stored in data6.
                if (im.protocol == -1) {
                    builder.withValue("data6", im.customProtocol);
                }
                if (im.isPrimary) {
                    builder.withValue("is_primary", Integer.valueOf(1));
                }
                this.operationList.add(builder.build());
            }
        }
    }

    /**
     * The name row always back-references the raw-contact insert at backIndex. The structured-name
     * columns are data2 for the given name, data3 for the family name, data5 for the middle name,
     * data4 for the prefix and data6 for the suffix.
     */
    private void addNameData(VCardEntry entry, int backIndex) {
        if (!isEmptyEntry(entry)) {
            Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
            builder.withValue("mimetype", "vnd.android.cursor.item/name");
            builder.withValue("data2", entry.getGivenName());
            builder.withValue("data3", entry.getFamilyName());
            builder.withValue("data5", entry.getMiddleName());
            builder.withValue("data4", entry.getPrefix());
            builder.withValue("data6", entry.getSuffix());
            String phoneticGiven = entry.getPhoneticGivenName();
            String phoneticFamily = entry.getPhoneticFamilyName();
            String phoneticMiddle = entry.getPhoneticMiddleName();
            String phoneticFull = entry.getPhoneticFullName();
            // data7 gets the full phonetic name only when the given, family and middle parts are all
            // empty. Otherwise those three fill data7, data9 and data8, and the full one is not written.
            if (TextUtils.isEmpty(phoneticGiven) && TextUtils.isEmpty(phoneticFamily) && TextUtils.isEmpty(phoneticMiddle)) {
                if (!TextUtils.isEmpty(phoneticFull)) {
                    builder.withValue("data7", phoneticFull);
                }
            } else {
                builder.withValue("data7", phoneticGiven);
                builder.withValue("data9", phoneticFamily);
                builder.withValue("data8", phoneticMiddle);
            }
            // data1 takes the entry's display name, which is written even when it differs from the
            // joined name parts.
            builder.withValue("data1", entry.getDisplayName());
            this.operationList.add(builder.build());
        }
    }

    /**
     * Every nickname becomes its own row with data2 = 1, the provider's default nickname type. A
     * null or empty list writes nothing.
     */
    private void addNicknames(int backIndex, List<String> nickList) {
        if (nickList != null && nickList.size() > 0) {
            for (String nickName : nickList) {
                Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                builder.withValue("mimetype", "vnd.android.cursor.item/nickname");
                builder.withValue("data2", Integer.valueOf(1));
                builder.withValue("data1", nickName);
                this.operationList.add(builder.build());
            }
        }
    }

    /**
     * One note row per string in the list. With type 3, each note becomes an update on the raw
     * contact's note row, so a later note in the same batch overwrites an earlier one.
     */
    private void addNotes(int rawContactId, List<String> noteList, int type, int backIndex) {
        if (noteList != null) {
            for (String note : noteList) {
                Builder builder;
                if (type == 2) {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                } else if (type == 3) {
                    builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
                    builder.withSelection("raw_contact_id=? AND mimetype = ?", new String[]{String.valueOf(rawContactId), "vnd.android.cursor.item/note"});
                } else {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                }
                builder.withValue("mimetype", "vnd.android.cursor.item/note");
                builder.withValue("data1", note);
                // Only the length of the note is logged, not its text.
                ASlog.debugMsg("addNotesToOperationList note_len=" + note.length());
                this.operationList.add(builder.build());
            }
        }
    }

    /**
     * data1 is the company, data5 the title and data4 the department. A null part is left out
     * rather than written as null, and data2 holds the organization type.
     */
    private void addOrganizations(int rawContactId, List<OrganizationData> organizationList, int type, int backIndex) {
        if (organizationList != null) {
            for (OrganizationData org : organizationList) {
                Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (type == 2) {
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                } else if (type == 1) {
                    builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                }
                builder.withValue("mimetype", "vnd.android.cursor.item/organization");
                builder.withValue("data2", Integer.valueOf(org.type));
                String company = org.company;
                if (company != null) {
                    builder.withValue("data1", company);
                }
                String title = org.title;
                if (title != null) {
                    builder.withValue("data5", title);
                }
                String department = org.department;
                if (department != null) {
                    builder.withValue("data4", department);
                }
                if (org.isPrimary) {
                    builder.withValue("is_primary", Integer.valueOf(1));
                }
                this.operationList.add(builder.build());
            }
        }
    }

    /**
     * Same layout as addEmails: data2 is the phone type, data3 is the label only for custom type
     * 0, and data1 is the number. is_primary is set only for numbers flagged as primary.
     */
    private void addPhones(int rawContactId, List<PhoneData> phoneList, int type, int backIndex) {
        if (phoneList != null) {
            for (PhoneData phone : phoneList) {
                Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (type == 2) {
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                } else if (type == 1) {
                    builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                }
                builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                builder.withValue("data2", Integer.valueOf(phone.type));
                if (phone.type == 0) {
                    builder.withValue("data3", phone.label);
                }
                builder.withValue("data1", phone.number);
                if (phone.isPrimary) {
                    builder.withValue("is_primary", Integer.valueOf(1));
                }
                this.operationList.add(builder.build());
            }
        }
    }

    /**
     * Only the last photo in the list is stored, as raw bytes in data15. Earlier photos are
     * ignored.
     */
    private void addPhotos(int rawContactId, List<PhotoData> photoList, int type, int backIndex) {
        if (photoList != null && !photoList.isEmpty()) {
            PhotoData photo = photoList.get(photoList.size() - 1);
            Builder builder;
            if (type == 2) {
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
            } else if (type == 3) {
                builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
                builder.withSelection("raw_contact_id=? AND mimetype = ?", new String[]{String.valueOf(rawContactId), "vnd.android.cursor.item/photo"});
            } else {
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
            }
            builder.withValue("mimetype", "vnd.android.cursor.item/photo");
            builder.withValue("data15", photo.bytes);
            if (photo.isPrimary) {
                builder.withValue("is_primary", Integer.valueOf(1));
            }
            this.operationList.add(builder.build());
        }
    }

    /**
     * Type 2 sets raw_contact_id here. The type 1 back reference and all address columns are set
     * in addPostalFields.
     */
    private void addPostals(int rawContactId, List<PostalData> postalList, int type, int backIndex) {
        if (postalList != null) {
            for (PostalData postal : postalList) {
                Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (type == 2) {
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                }
                addPostalFields(this.postalFormat, builder, postal, type, backIndex);
                this.operationList.add(builder.build());
            }
        }
    }

    /**
     * data2 = 1 is the provider's homepage website type, used for every URL whatever its source
     * type.
     */
    private void addWebsites(int rawContactId, List<String> websiteList, int type, int backIndex) {
        if (websiteList != null) {
            for (String website : websiteList) {
                Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (type == 2) {
                    builder.withValue("raw_contact_id", Integer.valueOf(rawContactId));
                } else if (type == 1) {
                    builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
                }
                builder.withValue("mimetype", "vnd.android.cursor.item/website");
                builder.withValue("data1", website);
                builder.withValue("data2", Integer.valueOf(1));
                this.operationList.add(builder.build());
            }
        }
    }

    /**
     * The raw-contact insert has to be queued first, because every data row that follows
     * back-references its index. rawContactId is passed through unchanged to the raw-contact call
     * and to methods that read it only for types 2 and 3.
     */
    private void addAllData(VCardEntry entry, int rawContactId) {
        int backIndex = addRawContactOperation(rawContactId, false, entry.getStarred());
        addNameData(entry, backIndex);
        addNicknames(backIndex, entry.getNicknames());
        addPhones(rawContactId, entry.getPhones(), 1, backIndex);
        addOrganizations(rawContactId, entry.getOrganizations(), 1, backIndex);
        addEmails(rawContactId, entry.getEmails(), 1, backIndex);
        addPostals(rawContactId, entry.getPostals(), 1, backIndex);
        addIms(rawContactId, entry.getIms(), 1, backIndex);
        addNotes(rawContactId, entry.getNotes(), 1, backIndex);
        addPhotos(rawContactId, entry.getPhotos(), 1, backIndex);
        addGroups(rawContactId, entry.getGroups(), 1, backIndex, null);
        addWebsites(rawContactId, entry.getWebsites(), 1, backIndex);
        addEventData(rawContactId, entry.getBirthday(), 1, backIndex);
        addCustomFields(rawContactId, entry.getCustoms(), 1, backIndex);
    }

    /**
     * Both lists are cleared together, because pendingEntries only describes what is currently in
     * operationList.
     */
    private void clearOperations() {
        this.operationList.clear();
        this.pendingEntries.clear();
    }

    // Returns "exist" if a raw contact with the same display name is found, "" if none, null on error.
    private String findExistingContact(VCardEntry entry) {
        // A named entry is matched by display_name through a bound argument. A nameless one
        // matches rows whose display name is null or empty.
        String selection = "";
        String[] selectionArgs = null;
        String name = entry.getDisplayName();
        if (name == null || name.length() <= 0) {
            selection = selection + "(display_name is null OR display_name=\"\")";
        } else {
            selection = selection + "display_name" + "=?";
            selectionArgs = new String[]{name};
        }
        // Only raw contacts that are not marked deleted count as a match.
        selection = selection + " AND " + "deleted" + " = " + "\'0\'";
        String result = "";
        Cursor myCursor = null;
        try {
            myCursor = this.contentResolver.query(RawContacts.CONTENT_URI, null, selection, selectionArgs, null);
            if (myCursor == null) {
                ASlog.debugTagged("jsmith 5", "myCursor is null");
            }
            // A single matching row is enough to report "exist". Any exception during the lookup
            // is caught and gives null.
            if (myCursor.moveToNext()) {
                myCursor.getInt(myCursor.getColumnIndex("contact_id"));
                result = "exist";
            }
        } catch (Exception ex) {
            ASlog.debugTagged("VCardEntryComitter", ex.getMessage() + "");
            result = null;
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }
        return result;
    }

    /**
     * Builds an SQL condition over name rows that compares eight name columns, data2 to data9
     * except data7's full-name use, against the entry. Each column must equal its escaped value,
     * or be null or empty when the entry has none. For example, a family name "Li" with nothing
     * else gives "... data3='Li' AND (data5 is null OR data5=\"\") ...".
     */
    private String buildNameSelection(VCardEntry entry) {
        String selectWhere = "";
        boolean hasNameData = false;
        selectWhere = (selectWhere + "mimetype='vnd.android.cursor.item/name'") + " AND ";
        String name = entry.getFamilyName();
        if (name == null || name.length() <= 0) {
            selectWhere = selectWhere + "(" + "data3" + " is null OR " + "data3" + "=\"\")";
        } else {
            // Values are inlined as quoted literals, so each one first passes through
            // CommonFunctions.escapeQuote.
            selectWhere = selectWhere + "data3" + "=" + "'" + CommonFunctions.escapeQuote(name) + "'";
            hasNameData = true;
        }
        selectWhere = selectWhere + " AND ";
        name = entry.getMiddleName();
        if (name == null || name.length() <= 0) {
            selectWhere = selectWhere + "(" + "data5" + " is null OR " + "data5" + "=\"\")";
        } else {
            selectWhere = selectWhere + "data5" + "=" + "'" + CommonFunctions.escapeQuote(name) + "'";
            hasNameData = true;
        }
        selectWhere = selectWhere + " AND ";
        name = entry.getGivenName();
        if (name == null || name.length() <= 0) {
            selectWhere = selectWhere + "(" + "data2" + " is null OR " + "data2" + "=\"\")";
        } else {
            selectWhere = selectWhere + "data2" + "=" + "'" + CommonFunctions.escapeQuote(name) + "'";
            hasNameData = true;
        }
        selectWhere = selectWhere + " AND ";
        name = entry.getPrefix();
        if (name == null || name.length() <= 0) {
            selectWhere = selectWhere + "(" + "data4" + " is null OR " + "data4" + "=\"\")";
        } else {
            selectWhere = selectWhere + "data4" + "=" + "'" + CommonFunctions.escapeQuote(name) + "'";
            hasNameData = true;
        }
        selectWhere = selectWhere + " AND ";
        name = entry.getSuffix();
        if (name == null || name.length() <= 0) {
            selectWhere = selectWhere + "(" + "data6" + " is null OR " + "data6" + "=\"\")";
        } else {
            selectWhere = selectWhere + "data6" + "=" + "'" + CommonFunctions.escapeQuote(name) + "'";
            hasNameData = true;
        }
        selectWhere = selectWhere + " AND ";
        name = entry.getPhoneticFamilyName();
        if (name == null || name.length() <= 0) {
            selectWhere = selectWhere + "(" + "data9" + " is null OR " + "data9" + "=\"\")";
        } else {
            selectWhere = selectWhere + "data9" + "=" + "'" + CommonFunctions.escapeQuote(name) + "'";
            hasNameData = true;
        }
        selectWhere = selectWhere + " AND ";
        name = entry.getPhoneticMiddleName();
        if (name == null || name.length() <= 0) {
            selectWhere = selectWhere + "(" + "data8" + " is null OR " + "data8" + "=\"\")";
        } else {
            selectWhere = selectWhere + "data8" + "=" + "'" + CommonFunctions.escapeQuote(name) + "'";
            hasNameData = true;
        }
        selectWhere = selectWhere + " AND ";
        name = entry.getPhoneticGivenName();
        if (name == null || name.length() <= 0) {
            selectWhere = selectWhere + "(" + "data7" + " is null OR " + "data7" + "=\"\")";
        } else {
            selectWhere = selectWhere + "data7" + "=" + "'" + CommonFunctions.escapeQuote(name) + "'";
            hasNameData = true;
        }
        // Null means that none of the eight parts were set. commitEntry then falls back to the
        // display-name lookup.
        if (hasNameData) {
            return selectWhere;
        }
        return null;
    }

    /**
     * Keeps each batch within two limits, an operation count and a serialized size, and records
     * the entry in pendingEntries before its operations are queued.
     */
    private void addContact(VCardEntry entry, int backIndex) {
        int len = entry.getDataRowCount();
        ASlog.infoMsg("hjqop addContact [" + entry.getDisplayName() + "],size=" + len + ",operationSize=" + this.operationList.size());
        // The check runs before the entry is added, so that all of its rows start a fresh batch.
        // For example, 400 queued operations plus 90 rows gives 490, which is at least 480, so the
        // 400 are applied first.
        if (len + this.operationList.size() >= 480) {
            flushBatch(true);
        }
        this.pendingEntries.add(entry);
        addAllData(entry, backIndex);
        // The length of operationList.toString() serves as a rough size measure. At 1,500,000
        // characters or more, the batch is applied straight away.
        long byteLen = (long) this.operationList.toString().length();
        ASlog.debugMsg("operationList  len:" + byteLen);
        if (byteLen >= 1500000) {
            flushBatch(true);
        }
    }

    /**
     * Joins street and extendedAddress with a space, street first. For example, "x" and "y" give
     * "x y". If one is empty the other is used alone; if both are empty the result is null.
     */
    private String formatPostalAddress(PostalData data) {
        String formattedAddress = null;
        if (TextUtils.isEmpty(data.street)) {
            if (TextUtils.isEmpty(data.extendedAddress)) {
                formattedAddress = null;
            } else {
                formattedAddress = data.extendedAddress;
            }
        } else if (TextUtils.isEmpty(data.extendedAddress)) {
            formattedAddress = data.street;
        } else {
            formattedAddress = data.street + " " + data.extendedAddress;
        }
        return formattedAddress;
    }

    /**
     * Applies the batch when it holds more than 450 operations, or whenever force is true. If the
     * provider rejects the batch as too large, or throws a RemoteException or
     * OperationApplicationException, each pending entry is retried on its own.
     */
    private void flushBatch(boolean force) {
        if (this.operationList.size() > 450 || force) {
            try {
                ASlog.debugMsg("hhjj apply bath byte size=" + this.operationList.toString().length() + ",size=" + this.operationList.size());
                // "com.android.contacts" is the contacts provider's authority.
                this.contentResolver.applyBatch("com.android.contacts", this.operationList);
            } catch (TransactionTooLargeException e2) {
                ASlog.debugMsg("hhjj TransactionTooLargeException :" + e2 + ",insert one.....");
                insertEntriesIndividually();
            } catch (RemoteException e) {
                ASlog.errorWithThrowable("VCard", "applyBatch RemoteException:", e);
                insertEntriesIndividually();
            } catch (OperationApplicationException e3) {
                ASlog.errorWithThrowable("VCard", "applyBatch OperationApplicationException:", e3);
                insertEntriesIndividually();
            } finally {
                // The lists are cleared in finally, after any retry has read pendingEntries, so
                // the next batch always starts empty, even when an unexpected exception passes
                // through.
                clearOperations();
            }
        }
    }

    /**
     * Rebuilds the operations for each pending entry from scratch and applies them as a separate
     * batch. A failing entry is logged and skipped, so the entries after it are still attempted.
     */
    private void insertEntriesIndividually() {
        this.operationList.clear();
        Iterator<VCardEntry> it = this.pendingEntries.iterator();
        while (it.hasNext()) {
            VCardEntry entry = it.next();
            ASlog.debugTagged("VCard", "insertOne.......");
            try {
                // The list is empty at this point, so the raw-contact insert lands at index 0 and
                // the back references of this small batch stay correct.
                addAllData(entry, 0);
                this.contentResolver.applyBatch("com.android.contacts", this.operationList);
                this.operationList.clear();
            } catch (Exception e) {
                ASlog.errorWithThrowable("VCard", "applyBatch error:", e);
                // The list is cleared on failure too. Otherwise the next entry's insert would not
                // be at index 0.
                this.operationList.clear();
            }
        }
    }

    /**
     * Forces a final flush so that entries left below the size limits are still written.
     */
    @Override
    public void onEnd() {
        flushBatch(true);
        if (VCardConfig.showPerformanceLog()) {
            ASlog.debugTagged("VCardEntryComitter", String.format("time to commit entries: %d ms", Long.valueOf(this.totalTimeMillis)));
        }
    }

    /**
     * Resets hasUpdate for the new entry, then times commitEntry and adds the elapsed time to
     * totalTimeMillis.
     */
    @Override
    public void onEntryCreated(VCardEntry entry) {
        long start = System.currentTimeMillis();
        this.hasUpdate = false;
        commitEntry(entry);
        this.totalTimeMillis += System.currentTimeMillis() - start;
    }

    /**
     * Only type 1 adds the back reference here. data1 takes data.getFormattedAddress(vcardType),
     * which is why the constructor keeps the vCard type.
     */
    public void addPostalFields(int vcardType, Builder builder, PostalData data, int type, int backIndex) {
        // For type 2 the caller has already set raw_contact_id, and type 3 sets none.
        if (type == 1) {
            builder.withValueBackReference("raw_contact_id", Integer.valueOf(backIndex));
        }
        builder.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2");
        builder.withValue("data2", Integer.valueOf(data.type));
        if (data.type == 0) {
            builder.withValue("data3", data.label);
        }
        String formatedAddress = formatPostalAddress(data);
        // Structured-postal columns: data5 is the PO box, data4 the street joined by
        // formatPostalAddress, data7 the city, data8 the region, data9 the postcode and data10 the
        // country.
        builder.withValue("data5", data.poBox);
        builder.withValue("data4", formatedAddress);
        builder.withValue("data7", data.city);
        builder.withValue("data8", data.region);
        builder.withValue("data9", data.postcode);
        builder.withValue("data10", data.country);
        builder.withValue("data1", data.getFormattedAddress(vcardType));
        if (data.isPrimary) {
            builder.withValue("is_primary", Integer.valueOf(1));
        }
    }

    /**
     * Applies the batch only when it holds more than 450 operations. Smaller batches keep growing
     * until a later check or onEnd applies them.
     */
    private void flushIfFull() {
        flushBatch(false);
    }

    /**
     * Drops any operations and entries left from an earlier run before new entries arrive.
     */
    @Override
    public void onStart() {
        clearOperations();
    }
}
