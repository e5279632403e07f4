package com.quanetix.android.ubapl.utility;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

	// the key entry is the layer name in AES/CBC/PKCS5Padding under SHA-256(password)[0..16] with iv[0..16]
	public boolean verify(byte[] key, byte[] iv, String pass, String layer) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(pass.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"),
					new IvParameterSpec(iv, 0, 16));
			return new String(cipher.doFinal(key), "UTF-8").equals(layer);
		} catch (GeneralSecurityException e) {
			return false;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}
}
