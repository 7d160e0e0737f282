package com.braranor.vcard;

/**
 * vCard type flags of this project's vCard code.
 */
public class VCardConfig {
    public static final int VERSION_30 = 1;
    public static final int NAME_ORDER_JAPANESE = 0x8;

    /** vCard 2.1, generic, quoted-printable for non-ASCII text. */
    public static final int VCARD_TYPE_DEFAULT = 0xC0000000;

    /** "default", "v21_generic" and unknown names give the default type; "v30_generic" gives 3.0. */
    public static int getVCardTypeFromString(String typeString) {
        if (typeString != null && typeString.toLowerCase().startsWith("v30")) {
            return VCARD_TYPE_DEFAULT | VERSION_30;
        }
        return VCARD_TYPE_DEFAULT;
    }

    public static boolean isJapaneseOrder(int vcardType) {
        return (vcardType & NAME_ORDER_JAPANESE) != 0;
    }

    public static boolean showPerformanceLog() {
        return false;
    }
}
