package com.braranor.vcard;

import android.accounts.Account;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact read from a vCard.
 */
public class VCardEntry {

    public static class PhoneData {
        public int a;
        public String b;
        public String c;
        public boolean d;
    }

    public static class EmailData {
        public int a;
        public String b;
        public String c;
        public boolean d;
    }

    public static class ImData {
        public int a;
        public String b;
        public int c;
        public String d;
        public boolean e;
    }

    public static class OrganizationData {
        public int a;
        public String b;
        public String c;
        public String d;
        public boolean f;
    }

    public static class PhotoData {
        public String a;
        public byte[] c;
        public boolean d;
    }

    /** b PO box, c extended address, d street, e city, f region, g postcode, h country. */
    public static class PostalData {
        public String b;
        public String c;
        public String d;
        public String e;
        public String f;
        public String g;
        public String h;
        public int i;
        public String j;
        public boolean k;

        /** The whole address on one line, parts in the order the vCard type reads them. */
        public String getFormattedAddress(int vcardType) {
            String[] parts = VCardConfig.isJapaneseOrder(vcardType)
                    ? new String[] {h, g, f, e, d, c, b}
                    : new String[] {b, c, d, e, f, g, h};
            StringBuilder sb = new StringBuilder();
            for (String p : parts) {
                if (!TextUtils.isEmpty(p)) {
                    if (sb.length() > 0) sb.append(' ');
                    sb.append(p);
                }
            }
            return sb.toString();
        }
    }

    static final String[] IM_PROPERTIES = {"X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
            "X-GOOGLE-TALK", "X-ICQ", "X-JABBER", "X-NETMEETING"};

    private final int vcardType;
    private String familyName, givenName, middleName, prefix, suffix, formattedName;
    private String phoneticGiven, phoneticMiddle, phoneticFamily, phoneticFull;
    private String starred;
    private String birthday;
    private final List<String> nicknames = new ArrayList<String>();
    private final List<PhoneData> phones = new ArrayList<PhoneData>();
    private final List<EmailData> emails = new ArrayList<EmailData>();
    private final List<PostalData> postals = new ArrayList<PostalData>();
    private final List<OrganizationData> organizations = new ArrayList<OrganizationData>();
    private final List<ImData> ims = new ArrayList<ImData>();
    private final List<String> notes = new ArrayList<String>();
    private final List<PhotoData> photos = new ArrayList<PhotoData>();
    private final List<String> groups = new ArrayList<String>();
    private final List<String> websites = new ArrayList<String>();
    private final List<List<String>> customs = new ArrayList<List<String>>();

    public VCardEntry(int vcardType, Account account) {
        this.vcardType = vcardType;
    }

    public void addProperty(VCardProperty p) {
        List<String> types = p.getTypes();
        boolean primary = types.contains("PREF") || p.params.containsKey("PREF");
        String n = p.name;
        if (n.equals("N")) {
            familyName = p.getValue(0);
            givenName = p.getValue(1);
            middleName = p.getValue(2);
            prefix = p.getValue(3);
            suffix = p.getValue(4);
        } else if (n.equals("FN")) {
            formattedName = p.rawValue;
        } else if (n.equals("X-PHONETIC-FIRST-NAME")) {
            phoneticGiven = p.rawValue;
        } else if (n.equals("X-PHONETIC-MIDDLE-NAME")) {
            phoneticMiddle = p.rawValue;
        } else if (n.equals("X-PHONETIC-LAST-NAME")) {
            phoneticFamily = p.rawValue;
        } else if (n.equals("SOUND") && types.contains("X-IRMC-N")) {
            phoneticFull = p.rawValue.replace(';', ' ').trim();
        } else if (n.equals("X-STARRED")) {
            starred = p.rawValue;
        } else if (n.equals("NICKNAME")) {
            nicknames.add(p.rawValue);
        } else if (n.equals("TEL")) {
            PhoneData d = new PhoneData();
            d.b = p.rawValue;
            d.d = primary;
            d.a = VCardBuilder.phoneTypeFromVCard(types);
            if (d.a == 0) d.c = VCardBuilder.customLabel(types);
            phones.add(d);
        } else if (n.equals("EMAIL")) {
            EmailData d = new EmailData();
            d.b = p.rawValue;
            d.d = primary;
            d.a = types.contains("HOME") ? 1 : types.contains("WORK") ? 2 : types.contains("CELL") ? 4
                    : VCardBuilder.customLabel(types) != null ? 0 : 3;
            if (d.a == 0) d.c = VCardBuilder.customLabel(types);
            emails.add(d);
        } else if (n.equals("ADR")) {
            PostalData d = new PostalData();
            d.b = p.getValue(0);
            d.c = p.getValue(1);
            d.d = p.getValue(2);
            d.e = p.getValue(3);
            d.f = p.getValue(4);
            d.g = p.getValue(5);
            d.h = p.getValue(6);
            d.k = primary;
            d.i = types.contains("HOME") ? 1 : types.contains("WORK") ? 2
                    : VCardBuilder.customLabel(types) != null ? 0 : 3;
            if (d.i == 0) d.j = VCardBuilder.customLabel(types);
            postals.add(d);
        } else if (n.equals("ORG")) {
            OrganizationData d = new OrganizationData();
            d.a = 1;
            d.b = p.getValue(0);
            d.d = p.values.size() > 1 ? p.getValue(1) : null;
            d.f = primary;
            organizations.add(d);
        } else if (n.equals("TITLE")) {
            if (organizations.isEmpty() || organizations.get(organizations.size() - 1).c != null) {
                OrganizationData d = new OrganizationData();
                d.a = 1;
                organizations.add(d);
            }
            organizations.get(organizations.size() - 1).c = p.rawValue;
        } else if (n.equals("NOTE")) {
            notes.add(p.rawValue);
        } else if (n.equals("URL")) {
            websites.add(p.rawValue);
        } else if (n.equals("BDAY")) {
            birthday = p.rawValue;
        } else if (n.equals("PHOTO") && p.bytes != null) {
            PhotoData d = new PhotoData();
            d.a = p.getParam("TYPE");
            d.c = p.bytes;
            d.d = primary;
            photos.add(d);
        } else if (n.equals("X-CONTACT-GROUPS")) {
            for (String g : p.values) {
                if (!TextUtils.isEmpty(g)) groups.add(g);
            }
        } else if (n.equals("X-ANDROID-CUSTOM")) {
            customs.add(new ArrayList<String>(p.values));
        } else {
            for (int i = 0; i < IM_PROPERTIES.length; i++) {
                if (IM_PROPERTIES[i].equals(n)) {
                    ImData d = new ImData();
                    d.a = i;
                    d.c = types.contains("HOME") ? 1 : types.contains("WORK") ? 2 : 3;
                    d.d = p.rawValue;
                    d.e = primary;
                    ims.add(d);
                }
            }
        }
    }

    /** Display name: FN, else the name parts joined. */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(formattedName)) {
            return formattedName;
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = VCardConfig.isJapaneseOrder(vcardType)
                ? new String[] {prefix, familyName, middleName, givenName, suffix}
                : new String[] {prefix, givenName, middleName, familyName, suffix};
        for (String p : parts) {
            if (!TextUtils.isEmpty(p)) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(p);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public String getFamilyName() { return familyName; }

    public String getGivenName() { return givenName; }

    public String getMiddleName() { return middleName; }

    public String getPrefix() { return prefix; }

    public String getSuffix() { return suffix; }

    public String getFormattedName() { return formattedName; }

    public String getPhoneticGivenName() { return phoneticGiven; }

    public String getPhoneticMiddleName() { return phoneticMiddle; }

    public String getPhoneticFamilyName() { return phoneticFamily; }

    public String getPhoneticFullName() { return phoneticFull; }

    public String getStarred() { return starred; }

    public List<String> getNicknames() { return nicknames; }

    public List<PhoneData> getPhones() { return phones; }

    public List<OrganizationData> getOrganizations() { return organizations; }

    public List<EmailData> getEmails() { return emails; }

    public List<PostalData> getPostals() { return postals; }

    public List<ImData> getIms() { return ims; }

    public List<String> getNotes() { return notes; }

    public List<PhotoData> getPhotos() { return photos; }

    public List<String> getGroups() { return groups; }

    public List<String> getWebsites() { return websites; }

    public String getBirthday() { return birthday; }

    public List<List<String>> getCustoms() { return customs; }

    /** How many data rows the entry makes. */
    public int getDataRowCount() {
        return 1 + nicknames.size() + phones.size() + emails.size() + postals.size() + organizations.size()
                + ims.size() + notes.size() + photos.size() + groups.size() + websites.size()
                + customs.size() + (birthday != null ? 1 : 0);
    }
}
