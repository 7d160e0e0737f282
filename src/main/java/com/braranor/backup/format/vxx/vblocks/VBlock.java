/*
 * Turns a BlockInterface record into a VBLOCK text entry and turns the raw lines of such an entry
 * back into a record that is inserted into the provider. NAME and DETAIL go through the
 * encoded-property helpers, while TYPE, INTERCEPT_TYPE and SIMID use plain "KEY:" prefixes. The
 * key strings in buildVBlock and insertBlock must stay paired for a written entry to be read back.
 */
package com.braranor.backup.format.vxx.vblocks;

import com.braranor.backup.format.vxx.Vxx;
import com.braranor.log.ASlog;

import java.util.List;

public class VBlock extends Vxx
{

    public VBlock() {
        super();
    }


    /**
     * Appends one line per non-empty field, then wraps the lines in a BEGIN/VERSION/END envelope
     * with CRLF line ends. It returns null when no field was written, so callers must handle a
     * record that yields no entry.
     */
    public static String buildVBlock(BlockInterface intercept){
        StringBuffer sb = new StringBuffer();

        if(Vxx.isNotEmpty(intercept.getName()))
            Vxx.appendEncodedProperty(sb, "NAME", intercept.getName());

        if(Vxx.isNotEmpty(intercept.getDetail()))
            Vxx.appendEncodedProperty(sb, "DETAIL", intercept.getDetail());

        if(Vxx.isNotEmpty(intercept.getType()))
            Vxx.appendProperty(sb, "TYPE:", intercept.getType());

        if(Vxx.isNotEmpty(intercept.getInterceptType()))
            Vxx.appendProperty(sb, "INTERCEPT_TYPE:", intercept.getInterceptType());

        if(Vxx.isNotEmpty(intercept.getSimId()))
            Vxx.appendProperty(sb, "SIMID:", intercept.getSimId());

        String tmp = sb.toString();
        if(Vxx.isNotEmpty(tmp)){

            // The buffer is reused for the envelope; the property lines are kept in tmp so they
            // can be placed after the header lines.
            sb.setLength(0);

            sb.append("BEGIN:VBLOCK").append("\r\n")
            .append("VERSION:1.0").append("\r\n")
            .append(tmp)
            .append("END:VBLOCK").append("\r\n");

            return sb.toString();
        }else
            return null;
    }

    /**
     * rawList holds the lines of one entry; each property is looked up by the same key its builder
     * used, and the result is the code from saveToProvider.
     */
    public static int insertBlock(final List<String> rawList){
        BlockInterface intercept = new BlockInterface();

        intercept.setName(Vxx.takeQuotedPrintableValue(rawList, "NAME"));
        intercept.setDetail(Vxx.takeQuotedPrintableValue(rawList, "DETAIL"));
        // These keys include the trailing colon because they were written with appendProperty,
        // while NAME and DETAIL were written without it through appendEncodedProperty.
        intercept.setType(Vxx.takePrefixedValue(rawList, "TYPE:"));
        intercept.setInterceptType(Vxx.takePrefixedValue(rawList, "INTERCEPT_TYPE:"));
        intercept.setSimId(Vxx.takePrefixedValue(rawList, "SIMID:"));

        ASlog.errorMsg("Insert block:" + intercept.getInterceptType() + "  " +
                intercept.getName() + "  " +
                intercept.getDetail() + "  " +
                intercept.getType() + "  " +
                intercept.getSimId());
        return intercept.saveToProvider();

    }

}
