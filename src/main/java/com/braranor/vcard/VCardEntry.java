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
        public int type;
        public String number;
        public String label;
        public boolean isPrimary;
    }

    public static class EmailData {
        public int type;
        public String address;
        public String label;
        public boolean isPrimary;
    }

    public static class ImData {
        public int protocol;
        public String customProtocol;
        public int type;
        public String address;
        public boolean isPrimary;
    }

    public static class OrganizationData {
        public int type;
        public String company;
        public String title;
        public String department;
        public boolean isPrimary;
    }

    public static class PhotoData {
        public String format;
        public byte[] bytes;
        public boolean isPrimary;
    }

    public static class PostalData {
        public String poBox;
        public String extendedAddress;
        public String street;
        public String city;
        public String region;
        public String postcode;
        public String country;
        public int type;
        public String label;
        public boolean isPrimary;

        /** The whole address on one line, parts in the order the vCard type reads them. */
        public String getFormattedAddress(int vcardType) {
            String[] parts = VCardConfig.isJapaneseOrder(vcardType)
                    ? new String[] {country, postcode, region, city, street, extendedAddress, poBox}
                    : new String[] {poBox, extendedAddress, street, city, region, postcode, country};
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
            d.number = p.rawValue;
            d.isPrimary = primary;
            d.type = VCardBuilder.phoneTypeFromVCard(types);
            if (d.type == 0) d.label = VCardBuilder.customLabel(types);
            phones.add(d);
        } else if (n.equals("EMAIL")) {
            EmailData d = new EmailData();
            d.address = p.rawValue;
            d.isPrimary = primary;
            d.type = types.contains("HOME") ? 1 : types.contains("WORK") ? 2 : types.contains("CELL") ? 4
                    : VCardBuilder.customLabel(types) != null ? 0 : 3;
            if (d.type == 0) d.label = VCardBuilder.customLabel(types);
            emails.add(d);
        } else if (n.equals("ADR")) {
            PostalData d = new PostalData();
            d.poBox = p.getValue(0);
            d.extendedAddress = p.getValue(1);
            d.street = p.getValue(2);
            d.city = p.getValue(3);
            d.region = p.getValue(4);
            d.postcode = p.getValue(5);
            d.country = p.getValue(6);
            d.isPrimary = primary;
            d.type = types.contains("HOME") ? 1 : types.contains("WORK") ? 2
                    : VCardBuilder.customLabel(types) != null ? 0 : 3;
            if (d.type == 0) d.label = VCardBuilder.customLabel(types);
            postals.add(d);
        } else if (n.equals("ORG")) {
            OrganizationData d = new OrganizationData();
            d.type = 1;
            d.company = p.getValue(0);
            d.department = p.values.size() > 1 ? p.getValue(1) : null;
            d.isPrimary = primary;
            organizations.add(d);
        } else if (n.equals("TITLE")) {
            if (organizations.isEmpty() || organizations.get(organizations.size() - 1).title != null) {
                OrganizationData d = new OrganizationData();
                d.type = 1;
                organizations.add(d);
            }
            organizations.get(organizations.size() - 1).title = p.rawValue;
        } else if (n.equals("NOTE")) {
            notes.add(p.rawValue);
        } else if (n.equals("URL")) {
            websites.add(p.rawValue);
        } else if (n.equals("BDAY")) {
            birthday = p.rawValue;
        } else if (n.equals("PHOTO") && p.bytes != null) {
            PhotoData d = new PhotoData();
            d.format = p.getParam("TYPE");
            d.bytes = p.bytes;
            d.isPrimary = primary;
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
                    d.protocol = i;
                    d.type = types.contains("HOME") ? 1 : types.contains("WORK") ? 2 : 3;
                    d.address = p.rawValue;
                    d.isPrimary = primary;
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
