package com.braranor.backup.format.td;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.braranor.backup.format.td.mms.Addr;
import com.braranor.backup.format.td.mms.Part;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One message of a legacy MMS.xml backup: the message columns, its &lt;Addr&gt; and &lt;Part&gt;
 * children; a part's file is read from dataPath.
 */
public class MMSNode {
    private final Context context;
    public String dataPath;

    public MMSNode(Context context) {
        this.context = context;
    }

    /** 8193 when the message and all its parts were stored, 8194 otherwise. */
    public int importNode(Node node, int total) {
        ContentValues pdu = new ContentValues();
        List<Addr> addrs = new ArrayList<Addr>();
        List<Part> parts = new ArrayList<Part>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (child.getNodeName().equalsIgnoreCase("Addr")) {
                addrs.add((Addr) new Addr().parse(child.getChildNodes()));
            } else if (child.getNodeName().equalsIgnoreCase("Part")) {
                parts.add((Part) new Part().parse(child.getChildNodes()));
            } else if (!child.getNodeName().equals("_id") && !child.getNodeName().equals("thread_id")) {
                pdu.put(child.getNodeName(), child.getTextContent());
            }
        }
        try {
            Uri uri = context.getContentResolver().insert(Uri.parse("content://mms"), pdu);
            if (uri == null) {
                return 8194;
            }
            String id = uri.getLastPathSegment();
            for (Addr addr : addrs) {
                ContentValues cv = new ContentValues();
                cv.put("address", addr.getAddress());
                cv.put("type", addr.getType());
                cv.put("charset", addr.getCharset());
                context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), cv);
            }
            for (Part part : parts) {
                ContentValues cv = new ContentValues();
                cv.put("ct", part.getContentType());
                cv.put("name", part.getName());
                cv.put("chset", part.getCharset());
                cv.put("cd", part.getContentDisposition());
                cv.put("fn", part.getFileName());
                cv.put("cid", part.getContentId());
                cv.put("cl", part.getContentLocation());
                if (!TextUtils.isEmpty(part.getText())) {
                    cv.put("text", part.getText());
                }
                Uri partUri = context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), cv);
                if (partUri == null) {
                    return 8194;
                }
                File file = TextUtils.isEmpty(part.getFileName()) ? null : new File(dataPath, part.getFileName());
                if (file != null && !file.getCanonicalPath().startsWith(new File(dataPath, "").getCanonicalPath() + File.separator)) {
                    return 8194;
                }
                if (file != null && file.isFile()) {
                    try (OutputStream out = context.getContentResolver().openOutputStream(partUri)) {
                        out.write(Files.readAllBytes(file.toPath()));
                    }
                } else if (file != null && TextUtils.isEmpty(part.getText())) {
                    return 8194;
                }
            }
            return 8193;
        } catch (Exception e) {
            return 8194;
        }
    }
}
