package com.braranor.vcard;

import android.util.Base64;

import com.braranor.vcard.exception.VCardException;
import com.braranor.vcard.exception.VCardNestedException;
import com.braranor.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads BEGIN:VCARD ... END:VCARD blocks line by line: unfolds continuation lines, joins
 * quoted-printable soft breaks and vCard 2.1 BASE64 blocks, splits name, parameters and value,
 * decodes the value and hands each property to the interpreter.
 */
public abstract class VCardParser {
    private volatile boolean canceled;

    /** The version this parser reads, as written after VERSION:. */
    protected abstract String getVersion();

    public void cancel() {
        canceled = true;
    }

    public void parse(InputStream is, String charset, VCardInterpreter interpreter, boolean canceled)
            throws IOException, VCardException {
        this.canceled = canceled;
        if (charset == null) {
            charset = "UTF-8";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
        interpreter.start();
        boolean inEntry = false;
        String pending = reader.readLine();
        while (pending != null && !this.canceled) {
            String line = pending;
            pending = reader.readLine();
            // unfold: a line starting with a space or tab continues the previous one
            while (pending != null && pending.length() > 0
                    && (pending.charAt(0) == ' ' || pending.charAt(0) == '\t')) {
                line += pending.substring(1);
                pending = reader.readLine();
            }
            if (line.trim().length() == 0) {
                continue;
            }
            int colon = indexOfUnquoted(line, ':');
            if (colon < 0) {
                continue;
            }
            String head = line.substring(0, colon);
            String upperHead = head.toUpperCase();
            if (upperHead.contains("QUOTED-PRINTABLE")) {
                while (line.endsWith("=") && pending != null) {
                    line = line.substring(0, line.length() - 1) + pending;
                    pending = reader.readLine();
                }
            } else if ((upperHead.contains("BASE64") || upperHead.contains("ENCODING=B"))
                    && !upperHead.startsWith("BEGIN")) {
                // vCard 2.1 BASE64 runs until an empty line
                StringBuilder sb = new StringBuilder(line);
                while (pending != null && pending.trim().length() > 0 && pending.indexOf(':') < 0) {
                    sb.append(pending.trim());
                    pending = reader.readLine();
                }
                line = sb.toString();
            }
            String value = line.substring(colon + 1);
            VCardProperty property = parseHead(head);
            if ("BEGIN".equals(property.name) && "VCARD".equalsIgnoreCase(value.trim())) {
                if (inEntry) {
                    throw new VCardNestedException("Nested vCard is not supported");
                }
                inEntry = true;
                interpreter.startEntry();
                continue;
            }
            if ("END".equals(property.name) && "VCARD".equalsIgnoreCase(value.trim())) {
                if (inEntry) {
                    inEntry = false;
                    interpreter.endEntry();
                }
                continue;
            }
            if (!inEntry) {
                continue;
            }
            if ("VERSION".equals(property.name)) {
                if (!getVersion().equals(value.trim())) {
                    throw new VCardVersionException("Incompatible version: " + value);
                }
                continue;
            }
            decodeValue(property, value, charset);
            interpreter.onProperty(property);
        }
        if (inEntry && !this.canceled) {
            throw new VCardException("END:VCARD missing");
        }
        interpreter.end();
    }

    private static int indexOfUnquoted(String line, char c) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == c && !quoted) {
                return i;
            }
        }
        return -1;
    }

    private static VCardProperty parseHead(String head) {
        VCardProperty property = new VCardProperty();
        String[] parts = head.split(";");
        String name = parts[0].trim();
        int dot = name.indexOf('.');
        if (dot >= 0) {
            property.group = name.substring(0, dot);
            name = name.substring(dot + 1);
        }
        property.name = name.toUpperCase();
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            int eq = p.indexOf('=');
            if (eq < 0) {
                String upper = p.toUpperCase();
                if (upper.equals("QUOTED-PRINTABLE") || upper.equals("BASE64") || upper.equals("B")) {
                    property.addParam("ENCODING", p);
                } else {
                    property.addParam("TYPE", p);
                }
            } else {
                property.addParam(p.substring(0, eq), p.substring(eq + 1).replace("\"", ""));
            }
        }
        return property;
    }

    private static void decodeValue(VCardProperty property, String value, String streamCharset)
            throws UnsupportedEncodingException {
        String encoding = property.getParam("ENCODING");
        String charset = property.getParam("CHARSET");
        if (encoding != null && (encoding.equalsIgnoreCase("BASE64") || encoding.equalsIgnoreCase("B"))) {
            property.bytes = Base64.decode(value.trim(), Base64.DEFAULT);
            property.rawValue = value;
            return;
        }
        if (encoding != null && encoding.equalsIgnoreCase("QUOTED-PRINTABLE")) {
            // decode each ';'-separated part on its own so an encoded ';' stays inside its part
            String[] parts = splitUnescaped(value);
            for (String part : parts) {
                property.values.add(decodeQuotedPrintable(part, charset != null ? charset : "UTF-8"));
            }
            property.rawValue = decodeQuotedPrintable(value, charset != null ? charset : "UTF-8");
            return;
        }
        if (charset != null && !charset.equalsIgnoreCase(streamCharset)) {
            value = new String(value.getBytes(streamCharset), charset);
        }
        property.rawValue = unescape(value);
        for (String part : splitUnescaped(value)) {
            property.values.add(unescape(part));
        }
    }

    private static String[] splitUnescaped(String value) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                sb.append(c).append(value.charAt(++i));
            } else if (c == ';') {
                list.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        list.add(sb.toString());
        return list.toArray(new String[0]);
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String decodeQuotedPrintable(String value, String charset) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length()) {
                int u = Character.digit(value.charAt(i + 1), 16);
                int l = Character.digit(value.charAt(i + 2), 16);
                if (u >= 0 && l >= 0) {
                    out.write((u << 4) + l);
                    i += 2;
                    continue;
                }
            }
            byte[] b = String.valueOf(c).getBytes(charset);
            out.write(b, 0, b.length);
        }
        return new String(out.toByteArray(), charset);
    }
}
