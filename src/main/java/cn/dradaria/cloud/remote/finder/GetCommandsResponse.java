/*
 * Parses the command-fetch reply. When a data field exists, the reply AES-decrypts it with the
 * request's key and IV, parses the plaintext as JSON and copies its fields into a CommandInfo.
 * Failures in decryption or parsing are printed and leave commandInfo null, and the error
 * constructor never sets it, so getCommandInfo can return null. In the JSON constructor, aesKey
 * and aesIv are assigned before decodeData runs, so the decryption sees them.
 */
package cn.dradaria.cloud.remote.finder;

import cn.dradaria.cloud.common.utils.secret.AESUtils;
import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommandsResponse extends NBResponse {
    private CommandInfo commandInfo;

    private String aesKey;

    private String aesIv;

    public GetCommandsResponse(int code, String message) {
        super(code, message);
    }

    /**
     * Runs only when data is present; otherwise commandInfo stays null. Any exception along the
     * way is swallowed, with the same result.
     */
    private void decodeData() {
        String data;
        try {
            if (has("data")) {
                data = getString("data");
                String jsDecryptedStr = AESUtils.decrypt(data, aesKey, aesIv);
                JSONObject js = new JSONObject(jsDecryptedStr);
                CommandInfo ci = parseCommandInfo(js);
                if (ci != null) {
                    commandInfo = ci;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the keys that are present. Absent ones keep Java defaults: null strings and 0
     * ints. A wrongly typed value is caught, and the partly filled object is returned.
     */
    public CommandInfo parseCommandInfo(JSONObject js) {
        if (js == null) {
            return null;
        }

        CommandInfo info = null;
        try {
            info = new CommandInfo();
            if (js.has("remote_type")) {
                info.remoteType = js.getString("remote_type");
            }

            if (js.has("command_type")) {
                info.commandType = js.getInt("command_type");
            }

            if (js.has("command_id")) {
                info.commandId = js.getInt("command_id");
            }

            if (js.has("password")) {
                info.password = js.getString("password");
            }

            if (js.has("lock_info")) {
                info.lockInfo = js.getString("lock_info");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public GetCommandsResponse(String json, String aesKey, String aesIv)
            throws JSONException {
        super(json);

        this.aesKey = aesKey;
        this.aesIv = aesIv;

        decodeData();

    }

    public CommandInfo getCommandInfo() {
        return commandInfo;
    }
}
