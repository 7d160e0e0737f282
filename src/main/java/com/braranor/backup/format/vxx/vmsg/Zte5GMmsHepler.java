/*
 * Detects message bodies to leave out of SMS handling: empty bodies, bodies containing an RCS
 * file-transfer XML namespace, bodies equal to an entry of a resource string array, and bodies
 * containing both "geo:" and "crs". shouldSkipBody applies these tests to one string, and
 * buildNot5GMmsSql emits the same tests, negated, as a parenthesised SQL condition on a body
 * column. The array loads once, at class initialisation, through the application context.
 */
package com.braranor.backup.format.vxx.vmsg;

import android.text.TextUtils;

import com.braranor.base.R;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;

public class Zte5GMmsHepler {
    private static final String[] mmsFlags = ApplicationHelper.getContext().getResources().getStringArray(R.array.zte_5g_mms_flag);

    public static boolean shouldSkipBody(String body) {
        if (TextUtils.isEmpty(body)) return true;
        if (body.contains("xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\"")) return true;
        for (String flag : mmsFlags) {
            if (body.equals(flag)) return true;
        }
        if (body.contains("geo:") && body.contains("crs")) return true;
        return false;
    }

    public static String buildNot5GMmsSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");

        // Mirrors the TextUtils.isEmpty check, so null and empty bodies are excluded.
        builder.append(" body is not null AND body != '' ");

        // Exclude xml content
        builder.append(" AND body not like '%").append("xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\"").append("%'");

        builder.append(" AND body not in (");
        for (int j = 0; j < mmsFlags.length; j++) {

            builder.append("'").append(mmsFlags[j]).append("'");
            if(j < mmsFlags.length - 1)
                builder.append(",");

        }
        builder.append(")");

        // Both substrings must appear, in this order.
        builder.append(" AND body not like '%").append("geo:").append("%").append("crs").append("%'");

        builder.append(")");
        ASlog.infoTagged("Zte5GMmsHepler", "getNot5GMmsSql() sql:" + builder.toString());
        return builder.toString();
    }

}
