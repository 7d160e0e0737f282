/*
 * Stand-in for the notepad app's sync service (the data owner the cloud app binds with action nubia.cloud.SyncAdapter):
 * keeps its notes in memory and serves them as ISyncStorage: dirty notes go out in the sync item format, pulled items
 * and push results come back in. Notes are edited through add/edit/delete as the notepad's own screens would; a
 * pulled attachment is copied from the cloud app's cache into the notepad's own folder.
 */
package cn.dradaria.notepad.preset;

import android.os.RemoteException;

import cn.dradaria.cloud.sync.common.ClosableEnumeration;
import cn.dradaria.cloud.sync.common.ISyncStorage;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotePadSyncStorage extends ISyncStorage.Stub {
    public static final String TOKEN = "cn.dradaria.notepad.provider.NotePad";

    public static class Note {
        public long localId;
        public long serverId;
        public String text;
        public String attachment;
        boolean dirty = true;
        boolean deleted;
    }

    private final Map<Long, Note> notes = new LinkedHashMap<>();
    private final File folder;
    private long nextId = 1;
    private String account = "";
    private long version;

    /** The notepad keeps pulled attachments in this folder. */
    public NotePadSyncStorage(File folder) {
        this.folder = folder;
    }

    public synchronized Note add(String text, String attachmentPath) {
        Note note = new Note();
        note.localId = nextId++;
        note.text = text;
        note.attachment = attachmentPath;
        notes.put(note.localId, note);
        return note;
    }

    public synchronized void edit(long localId, String text) {
        Note note = notes.get(localId);
        note.text = text;
        note.dirty = true;
    }

    public synchronized void delete(long localId) {
        Note note = notes.get(localId);
        note.deleted = true;
        note.dirty = true;
    }

    public synchronized List<Note> notes() {
        List<Note> list = new ArrayList<>();
        for (Note note : notes.values()) {
            if (!note.deleted) {
                list.add(note);
            }
        }
        return list;
    }

    public synchronized long version() {
        return version;
    }

    @Override
    public synchronized long getLastSyncVersion(String account) {
        if (!this.account.equals(account)) {
            // another account: nothing of ours is on its server yet
            this.account = account;
            version = 0;
            for (Note note : notes.values()) {
                note.serverId = 0;
                note.dirty = true;
            }
        }
        return version;
    }

    @Override
    public synchronized ClosableEnumeration getDirtyData() throws RemoteException {
        List<ParcelableJson> list = new ArrayList<>();
        try {
            for (Note note : notes.values()) {
                if (!note.dirty || (note.deleted && note.serverId <= 0)) {
                    continue;
                }
                ParcelableJson json = new ParcelableJson();
                json.put("local_id", note.localId);
                json.put("server_id", note.serverId);
                json.put("deleted", note.deleted ? 1 : 0);
                if (!note.deleted) {
                    String content = new JSONObject().put("text", note.text).toString();
                    json.put("content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
                    json.put("is_attachment", note.attachment != null ? 1 : 0);
                    if (note.attachment != null) {
                        json.put("attachments", new JSONArray().put(new JSONObject().put("key", "image")
                                .put("local_path", note.attachment).put("cache_path", note.attachment)));
                    }
                }
                list.add(json);
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        return new ListEnumeration(list);
    }

    @Override
    public synchronized void onPushComplete(long version, ClosableEnumeration ids) throws RemoteException {
        for (ParcelableJson json : readAll(ids)) {
            Note note = notes.get(json.getLong("local_id", 0));
            long serverId = json.getLong("server_id", 0);
            if (note == null || serverId <= 0) {
                continue;
            }
            note.serverId = serverId;
            note.dirty = false;
            if (note.deleted) {
                notes.remove(note.localId);
            }
        }
        this.version = version;
    }

    @Override
    public synchronized ClosableEnumeration onAttachmentsPulled(ClosableEnumeration attachments) throws RemoteException {
        for (ParcelableJson json : readAll(attachments)) {
            Note note = byServerId(json.getLong("server_id", 0));
            JSONArray array = json.getJSONArray("attachments");
            if (note != null && array != null && array.length() > 0) {
                File cached = new File(array.optJSONObject(0).optString("cache_path"));
                File own = new File(folder, note.localId + "-" + cached.getName());
                try {
                    folder.mkdirs();
                    Files.copy(cached.toPath(), own.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    note.attachment = own.getPath();
                } catch (IOException e) {
                    throw new RemoteException(e.toString());
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void onServerItemsPulled(long version, ClosableEnumeration items) throws RemoteException {
        for (ParcelableJson json : readAll(items)) {
            long serverId = json.getLong("server_id", 0);
            Note note = byServerId(serverId);
            if (json.getInt("deleted", 0) == 1) {
                if (note != null) {
                    notes.remove(note.localId);
                }
                continue;
            }
            try {
                String content = new String(Base64.getDecoder().decode(json.getString("content")), StandardCharsets.UTF_8);
                if (note == null) {
                    note = add(null, null);
                    note.serverId = serverId;
                }
                note.text = new JSONObject(content).getString("text");
                note.dirty = false;
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        this.version = version;
    }

    private Note byServerId(long serverId) {
        for (Note note : notes.values()) {
            if (serverId > 0 && note.serverId == serverId) {
                return note;
            }
        }
        return null;
    }

    private static List<ParcelableJson> readAll(ClosableEnumeration enumeration) throws RemoteException {
        List<ParcelableJson> list = new ArrayList<>();
        if (enumeration != null) {
            while (enumeration.hasNext()) {
                list.addAll(enumeration.getNext(10));
            }
            enumeration.close();
        }
        return list;
    }

    static class ListEnumeration extends ClosableEnumeration.Stub {
        private final List<ParcelableJson> list;
        private int position;

        ListEnumeration(List<ParcelableJson> list) {
            this.list = list;
        }

        @Override
        public boolean hasNext() {
            return position < list.size();
        }

        @Override
        public List<ParcelableJson> getNext(int size) {
            List<ParcelableJson> next = new ArrayList<>(list.subList(position, Math.min(position + size, list.size())));
            position += next.size();
            return next;
        }

        @Override
        public long getCount() {
            return list.size();
        }

        @Override
        public void close() {
            position = list.size();
        }
    }
}
