package com.braranor.vcard;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes one contact's data rows as a vCard 2.1 text. Text with characters outside printable
 * ASCII is written quoted-printable in UTF-8.
 */
public class VCardBuilder {

    /** Gives the X-CONTACT-GROUPS line of a contact, or null when it is in no group. */
    public interface GroupEncoder {
        String groupLineFor(String contactId);
    }

    private static final String[][] PHONE_TYPES = {{"1", "HOME"}, {"2", "CELL"}, {"3", "WORK"},
            {"4", "WORK;FAX"}, {"5", "HOME;FAX"}, {"6", "PAGER"}, {"7", "VOICE"}, {"9", "CAR"}, {"13", "FAX"}};

    private final StringBuilder sb = new StringBuilder();

    public VCardBuilder(int vcardType) {
        sb.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
    }

    static int phoneTypeFromVCard(List<String> types) {
        boolean fax = types.contains("FAX");
        if (fax) return types.contains("HOME") ? 5 : types.contains("WORK") ? 4 : 13;
        if (types.contains("CELL")) return 2;
        if (types.contains("PAGER")) return 6;
        if (types.contains("CAR")) return 9;
        if (types.contains("HOME")) return 1;
        if (types.contains("WORK")) return 3;
        return customLabel(types) != null ? 0 : 7;
    }

    /** The label of a custom type written as "X-label". */
    static String customLabel(List<String> types) {
        for (String t : types) {
            if (t.toUpperCase().startsWith("X-") && !t.equalsIgnoreCase("X-IRMC-N")) {
                return t.substring(2);
            }
        }
        return null;
    }

    private static String typeOf(ContentValues row, String[][] table) {
        String type = row.getAsString("data2");
        if ("0".equals(type) && !TextUtils.isEmpty(row.getAsString("data3"))) {
            return "X-" + row.getAsString("data3");
        }
        for (String[] t : table) {
            if (t[0].equals(type)) return t[1];
        }
        return null;
    }

    private static boolean needsEncoding(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c > 0x7e) return true;
        }
        return false;
    }

    private static String encodeQuotedPrintable(String s) {
        StringBuilder out = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int v = b & 0xff;
            if (v >= 0x20 && v <= 0x7e && v != '=' && v != ';') {
                out.append((char) v);
            } else {
                out.append('=').append(Character.toUpperCase(Character.forDigit(v >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(v & 0xf, 16)));
            }
        }
        return out.toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace(";", "\\;");
    }

    /** Writes NAME[;params]:v1;v2;... skipping it when every value is empty. */
    public VCardBuilder appendLine(String name, String params, String... values) {
        boolean any = false;
        boolean encode = false;
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) {
                any = true;
                encode |= needsEncoding(v);
            }
        }
        if (!any) {
            return this;
        }
        sb.append(name);
        if (!TextUtils.isEmpty(params)) sb.append(';').append(params);
        if (encode) sb.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE");
        sb.append(':');
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(';');
            String v = values[i] == null ? "" : values[i];
            sb.append(encode ? encodeQuotedPrintable(v) : escape(v));
        }
        sb.append("\r\n");
        return this;
    }

    /** Adds one ContactsContract data row. */
    public VCardBuilder appendDataRow(ContentValues row) {
        String mime = row.getAsString("mimetype");
        String pref = Integer.valueOf(1).equals(row.getAsInteger("is_primary")) ? "PREF" : null;
        if (mime == null) {
            return this;
        }
        switch (mime) {
            case "vnd.android.cursor.item/name":
                appendLine("N", null, row.getAsString("data3"), row.getAsString("data2"), row.getAsString("data5"),
                        row.getAsString("data4"), row.getAsString("data6"));
                appendLine("FN", null, row.getAsString("data1"));
                appendLine("X-PHONETIC-FIRST-NAME", null, row.getAsString("data7"));
                appendLine("X-PHONETIC-MIDDLE-NAME", null, row.getAsString("data8"));
                appendLine("X-PHONETIC-LAST-NAME", null, row.getAsString("data9"));
                break;
            case "vnd.android.cursor.item/nickname":
                appendLine("NICKNAME", null, row.getAsString("data1"));
                break;
            case "vnd.android.cursor.item/phone_v2": {
                String type = typeOf(row, PHONE_TYPES);
                appendLine("TEL", join(type != null ? type : "VOICE", pref), row.getAsString("data1"));
                break;
            }
            case "vnd.android.cursor.item/email_v2": {
                String type = typeOf(row, new String[][] {{"1", "HOME"}, {"2", "WORK"}, {"3", "INTERNET"}, {"4", "CELL"}});
                appendLine("EMAIL", join(type != null ? type : "INTERNET", pref), row.getAsString("data1"));
                break;
            }
            case "vnd.android.cursor.item/postal-address_v2": {
                String type = typeOf(row, new String[][] {{"1", "HOME"}, {"2", "WORK"}, {"3", "POSTAL"}});
                appendLine("ADR", join(type != null ? type : "POSTAL", pref), row.getAsString("data5"),
                        row.getAsString("data6"), row.getAsString("data4"), row.getAsString("data7"),
                        row.getAsString("data8"), row.getAsString("data9"), row.getAsString("data10"));
                break;
            }
            case "vnd.android.cursor.item/organization":
                appendLine("ORG", pref, row.getAsString("data1"), row.getAsString("data5"));
                appendLine("TITLE", null, row.getAsString("data4"));
                break;
            case "vnd.android.cursor.item/note":
                appendLine("NOTE", null, row.getAsString("data1"));
                break;
            case "vnd.android.cursor.item/website":
                appendLine("URL", null, row.getAsString("data1"));
                break;
            case "vnd.android.cursor.item/photo": {
                byte[] photo = row.getAsByteArray("data15");
                if (photo != null) {
                    sb.append("PHOTO;ENCODING=BASE64;TYPE=JPEG:")
                            .append(Base64.encodeToString(photo, Base64.NO_WRAP)).append("\r\n\r\n");
                }
                break;
            }
            case "vnd.android.cursor.item/group_membership":
            case "vnd.android.cursor.item/local-groups":
                break;
            case "vnd.android.cursor.item/im": {
                Integer protocol = row.getAsInteger("data5");
                if (protocol != null && protocol >= 0 && protocol < VCardEntry.IM_PROPERTIES.length) {
                    String type = typeOf(row, new String[][] {{"1", "HOME"}, {"2", "WORK"}});
                    appendLine(VCardEntry.IM_PROPERTIES[protocol], join(type, pref), row.getAsString("data1"));
                    break;
                }
                appendCustom(mime, row);
                break;
            }
            case "vnd.android.cursor.item/contact_event":
                if ("3".equals(row.getAsString("data2"))) {
                    appendLine("BDAY", null, row.getAsString("data1"));
                    break;
                }
                appendCustom(mime, row);
                break;
            default:
                appendCustom(mime, row);
                break;
        }
        return this;
    }

    private void appendCustom(String mime, ContentValues row) {
        int last = 0;
        String[] values = new String[16];
        values[0] = mime;
        for (int i = 1; i <= 15; i++) {
            Object v = row.get("data" + i);
            values[i] = (v instanceof byte[]) ? null : (v == null ? null : v.toString());
            if (!TextUtils.isEmpty(values[i])) last = i;
        }
        if (last > 0) {
            String[] used = new String[last + 1];
            System.arraycopy(values, 0, used, 0, last + 1);
            appendLine("X-ANDROID-CUSTOM", null, used);
        }
    }

    private static String join(String a, String b) {
        if (a == null) return b;
        return b == null ? a : a + ";" + b;
    }

    /** A ready line such as the group line, written as given. */
    public VCardBuilder appendRawLine(String line) {
        if (!TextUtils.isEmpty(line)) {
            sb.append(line).append("\r\n");
        }
        return this;
    }

    @Override
    public String toString() {
        return sb.toString() + "END:VCARD\r\n";
    }
}
