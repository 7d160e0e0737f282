/*
 * Holds a string cleanup helper and a set of static, stateless comparators for sorting lists of
 * map-backed entries, keyed by names such as "appNamePinyin", "size", "lastUpdateTime",
 * "isInstalled", "hasUpdate" and "UnBackup". PINYIN_ORDER runs both names through
 * trimLeadingNonAlnum and then compares them with the shared default-locale collator. The other
 * comparators cast each value to the type they expect (String, Long or Boolean), so entries must
 * carry those keys with those types.
 */
package com.braranor.backup.utils;

import com.braranor.log.ASlog;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Pattern;

public class Sorter {

    // Strips leading characters until the first ASCII letter or digit.
    public static String trimLeadingNonAlnum(String sort){
        // Null or empty input gives "" straight away, before trim is called.
        if(sort == null || sort.length()==0)
            return "";
        String ret = null;
        sort = sort.trim();
        int i=0,j = sort.length();
        // The loop tests one character at a time, so a non-ASCII letter such as an accented one
        // counts as a character to skip. For example, "  #abc" trims to "#abc", stops at i=1 and
        // returns "abc".
        for (i = 0; i < j; i++) {
            char c = sort.substring(i, i + 1).charAt(0);
            if(alnumPattern.matcher(c+"").matches()){
                break;
            }
        }
        // The loop ran to the end without finding a letter or digit, as with "--!", so nothing is
        // left to return.
        if(i == sort.length()){
            return "";
        }
        ret = sort.substring(i, j);
        return ret;
    }

    /**
     * Uses the default locale's collation rules, shared by every PINYIN_ORDER comparison.
     */
    private final static Collator collator = Collator.getInstance();

    /**
     * Used on one-character strings, so it matches exactly a single ASCII letter or digit.
     */
    private final static Pattern alnumPattern = Pattern.compile("^[A-Za-z0-9]+$");
    public final static Comparator<Map<String, Object>> PINYIN_ORDER = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> object1, Map<String, Object> object2) {
            String s1 = object1.get("appNamePinyin").toString();
            String s2 = object2.get("appNamePinyin").toString();
            s1 = Sorter.trimLeadingNonAlnum(s1);
            s2 = Sorter.trimLeadingNonAlnum(s2);
            return collator.compare(s1, s2);
        }
    };

    public final static Comparator<Map<String, Object>> SIZE_ORDER = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> object1, Map<String, Object> object2) {
            // Values look like a number followed by a two-character unit. For example, "12.5MB"
            // becomes 12.5.
            String s1 = (String) object1.get("size");
            String s2 = (String) object2.get("size");

            int ret = 0;
            double d1,d2;
            try {
                // the last two characters are the size unit
                d1 = Double.parseDouble(s1.substring(0, s1.length() - 2));
                d2 = Double.parseDouble(s2.substring(0, s2.length() - 2));
                // BigDecimal.compareTo yields only -1, 0 or 1. The unit is dropped, not compared.
                BigDecimal bd1 = new BigDecimal(d1);
                BigDecimal bd2 = new BigDecimal(d2);
                ret = bd1.compareTo(bd2);
            } catch (NumberFormatException e) {
                ASlog.debugMsg(e.getMessage());
            }catch (Exception e){
                ASlog.debugMsg(e.getMessage());
            }
            return ret;
        }
    };

    public final static Comparator<Map<String, Object>> UPDATE_TIME_ORDER = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> object1, Map<String, Object> object2) {
            Long l1 = (Long) object1.get("lastUpdateTime");
            Long l2 = (Long) object2.get("lastUpdateTime");
            // The arguments are swapped, so larger timestamps, the more recent entries, sort
            // first.
            return l2.compareTo(l1);
        }
    };// descending order
    public final static Comparator<Map<String, Object>> INSTALLED_ORDER = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> object1, Map<String, Object> object2) {
            // false maps to -1 and true to 1, so entries that are not installed sort before
            // installed ones. The difference is always -2, 0 or 2.
            int i1 = ((Boolean) object1.get("isInstalled")).booleanValue() ? 1 : -1;
            int i2 = ((Boolean) object2.get("isInstalled")).booleanValue() ? 1 : -1;
            return i1 - i2;
        }
    };
    public final static Comparator<Map<String, Object>> HAS_UPDATE_ORDER = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> object1, Map<String, Object> object2) {
            // Here true maps to -1, so entries with an update sort first.
            int i1 = ((Boolean) object1.get("hasUpdate")).booleanValue() ? -1 : 1;
            int i2 = ((Boolean) object2.get("hasUpdate")).booleanValue() ? -1 : 1;
            return i1 - i2;
        }
    };

    public final static Comparator<Map<String, Object>> UNBACKUP_ORDER = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> object1, Map<String, Object> object2) {
            int int1 = 1, int2 = 1;
            // UnBackup is read only when both entries have an update, and then entries with
            // UnBackup true sort first. Any other pair compares equal.
            if((boolean) object1.get("hasUpdate") && (boolean) object2.get("hasUpdate")){
                int1 = ((Boolean) object1.get("UnBackup")).booleanValue() ? -1 : 1;
                int2 = ((Boolean) object2.get("UnBackup")).booleanValue() ? -1 : 1;
            }

            return int1 - int2;
        }
    };

}
