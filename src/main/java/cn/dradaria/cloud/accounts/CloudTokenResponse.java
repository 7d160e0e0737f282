/*
 * Cloud-token reply. The JSON constructor reads the token and its lifetime in seconds, then the
 * nested "encrypt" JSON string for the type, secret key and IV. The error-code constructor leaves
 * all of these null or 0.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudTokenResponse extends NBResponse {
    private String cloudToken;
    private int expiresIn;
    private String iv;
    private String secretKey;
    private String encryptType;

    public CloudTokenResponse(int responseCode, String errorMsg) {
        super(responseCode, errorMsg);

    }

    private void parseFields() {
        this.cloudToken = getString("cloud_token");
        // Defaults to 0 when absent; BaseAccountEntry adds this value to the current epoch seconds
        // to get the stored expiry.
        this.expiresIn = getInt("expires_in", 0);

        try {
            String data = getString("encrypt");
            // A missing or empty "encrypt" value leaves the type, key and IV null.
            if (null != data && data.length() != 0) {

                JSONObject pf = new JSONObject(data);
                this.encryptType = pf.getString("type");
                this.secretKey = pf.getString("secret_key");
                this.iv = pf.getString("iv");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CloudTokenResponse(String jsonString)
            throws JSONException {
        super(jsonString);
        parseFields();
    }

    /**
     * 获取cloudToken
     */
    public String getCloudToken() {
        return this.cloudToken;
    }

    /**
     * 获取有效时长(秒)
     */
    public int getExpiresIn() {
        return this.expiresIn;
    }

    /**
     * 获取iv
     */
    public String getIv() {
        return iv;
    }

    /**
     * 获取密钥
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * 获取加密类型
     */
    public String getEncryptType() {
        return encryptType;
    }


}
