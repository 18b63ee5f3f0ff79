/*
 * Encodes password-digest bytes as standard padded Base64 text by delegating to the JDK encoder.
 */
package com.galranix.MailAdmin;

/**
 * パスワードダイジェストのBase64符号化（標準Base64）
 */
public class Base64 {

	static String encode(byte[] bData) {
		return java.util.Base64.getEncoder().encodeToString(bData);
	}
}
