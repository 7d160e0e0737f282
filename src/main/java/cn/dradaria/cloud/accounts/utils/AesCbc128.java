/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the result as hex;
 * encryptToHex converts its string arguments to bytes and passes them to encryptBytes.
 */
package cn.dradaria.cloud.accounts.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbc128 {
	/**
	 * 加密
	 *
	 * @param keyBytes 秘钥的byte[]
	 * @param ivBytes  iv的byte[]
	 * @param srcBytes 需要加密的数据
	 * @return 密文
	 */
	protected byte[] encryptBytes(byte[] keyBytes, byte[] ivBytes, byte[] srcBytes)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// init throws InvalidKeyException unless the key is 16, 24 or 32 bytes, and
		// InvalidAlgorithmParameterException unless the IV is 16 bytes.
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		// Padding always adds 1 to 16 bytes, so a 20-byte input yields 32 bytes of ciphertext and
		// 64 hex characters.
		return cipher.doFinal(srcBytes);
	}


	// 加密，结果转为十六进制字符串
	public String encryptToHex(String keyBytes, String ivBytes, String srcStr)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

		// getBytes uses the default charset, so the key and IV length checks count encoded bytes,
		// not characters.
		byte[] input = encryptBytes(keyBytes.getBytes(), ivBytes.getBytes(), srcStr.getBytes());
		return Hex.encode(input);
	}
}
