package cn.dradaria.cloud.appUpgrade;

import java.security.MessageDigest;

public class RequestTokenGen {

	/**
	 * 字节数组转化为大写的16进制字符串
	 */
	private static String toHexString(byte[] b) {
		// Each byte becomes two uppercase hex digits, e.g. 0x0A gives "0A". A 16-byte MD5 digest
		// therefore gives 32 characters.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			String plainText = Integer.toHexString(0xFF & b[i]);
			if (plainText.length() == 1)
				plainText = "0" + plainText;
			buffer.append(plainText.toUpperCase());
		}
		return buffer.toString();
	}

	/**
	 * MD5 calculation
	 * @param origin source string for md5 calculation
	 * @param charsetname charset name 
	 * @return digest with MD5 algorithm
	 */
	private static String md5(String origin, String charsetname) {
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty charset name falls back to the platform default encoding.
			if (charsetname == null || "".equals(charsetname))
				resultString = toHexString(md.digest(resultString.getBytes()));
			else
				resultString = toHexString(md.digest(resultString.getBytes(charsetname)));
		} catch (Exception exception) {
		}
		return resultString;
	}

	/**
     * Builds the request token: MD5 of the joined fields, 32 hex characters
     */
	// token in HTTP header = ${prefix}_${deviceType}_${imei_meid}_${versionName}_${versionCode}_${timestamp}
	public static String generateToken(String deviceType,String imei_meid,String versionName, String versionCode, String timestamp)
	{
		String prefix = "YOUR_TOKEN_PREFIX";
		// Fields are joined with "_" in this fixed order, and a null argument appears as "null".
		// Changing the order, the separator or any field changes the token.
		return md5(prefix +"_"+deviceType+"_"+imei_meid+"_"+versionName+"_"+versionCode+"_"+timestamp,"utf-8");

	}

}
