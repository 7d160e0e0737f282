/*
 * Holds one signed-in cloud account: identity, token values, contact details, cached avatar and
 * VIP flag. Its helpers pick a display name, login name or masked description from whichever
 * contact fields are set. toJSON serializes only the @Expose fields: userId, userName, nickName,
 * mobile and email.
 */
package cn.dradaria.cloud.accounts;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.utils.AccountUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

/**
 * 帐号相关信息
 *
 */
public class NBAccountInfo {
    /**
     * 帐号ID
     */
    @Expose
    public long userId;
    /**
     * Token ID
     */
    public final String tokenId;
    /**
     * 头像缓存
     */
    public Bitmap headImage;
    /**
     * Token密钥
     */
    public final String tokenKey;
    /**
     * 本地帐号名
     */
    @Expose
    public final String userName;
    /**
     * 昵称
     */
    @Expose
    public String nickName;
    /**
     * 手机号
     */
    @Expose
    public String mobile;
    /**
     * 邮箱
     */
    @Expose
    public String email;
    /**
     * VIP
     */
    private String mVipStatus;
    /**
     * 是否为努比亚云用户
     */
    public boolean isANubiaUser = false;

    /**
     * Both flags start false and are only read and written directly as fields.
     */
    public boolean isANubiaUserFirstStart = false;

    public String baiduToken;

    /**
     * The id must parse as a long. For example, "10086" gives userId 10086. A non-numeric or null
     * id falls back to the absolute value of name.hashCode(), so name must then be non-null.
     */
    public NBAccountInfo(final String id, final String token, final String key, final String name, final String showName) {
        super();
        tokenId = token;
        tokenKey = key;
        userName = name;
        nickName = showName;
        try {
            userId = Long.valueOf(id).longValue();
        } catch (final NumberFormatException e) {
            int maybeUserId = name.hashCode();
            userId = java.lang.Math.abs(maybeUserId);
        }
    }

    public String getDescription() {
        // Prefers the masked mobile number, then the masked email, and otherwise returns "". The
        // raw values are never returned here.
        return TextUtils.isEmpty(mobile) ? (TextUtils.isEmpty(email) ? "" : AccountUtils.maskEmail(email)) : AccountUtils.maskPhone(mobile);
    }

    public String getLoginName() {
        // Same order as getDescription but unmasked, ending with userName. requestCloudSession
        // passes this value to the token ID request.
        return TextUtils.isEmpty(mobile) ? (TextUtils.isEmpty(email) ? userName : email) : mobile;
    }

    public Bitmap getHeadImage() {
        return headImage;
    }

    public String getName() {
        return TextUtils.isEmpty(nickName) ? userName : nickName;
    }

    public boolean isVipUser() {
        // Only the exact status string "1" counts as VIP. A null or any other value, including "
        // 1", does not.
        return "1".equals(mVipStatus);
    }

    public void setVipStatus(String status) {
        mVipStatus = status;
    }

    public String toJSON() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields marked @Expose are written, so tokenId, tokenKey, baiduToken, the bitmap and
        // the VIP status never appear in the output.
        return gsonBuilder.excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
