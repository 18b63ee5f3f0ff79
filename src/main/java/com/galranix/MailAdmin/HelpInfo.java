/*
 * Carries per-login values for the help pages: the sample address, prefix and suffix, which
 * LoginAction writes directly through package-private fields. The two static flags are shared by
 * all instances and are not serialized with them.
 */
package com.galranix.MailAdmin;

import java.io.Serializable;

/**
 * ログイン時にどのドメインかとルールが必要のパラメータ等を保持して、簡単にアクセスできる一貫性のあるオブジェクトです。
 */
public class HelpInfo implements Serializable {
	/** virtdomains/各ドメインで起動するならtrue。 */
	static boolean pBVirtdomains_ = false;
	/** 容量表示するならtrue。 */
	static boolean pBQuota_ = false;
	/** ユーザーIDのサンプル値 */
	String pSSampleAddress;


	/** シリアルバージョンUID */
	static final long serialVersionUID = -2104374947836995549L;

	/**
	 * サンプルアドレスを返します。
	 */
	public String getSampleAddress() {
		return pSSampleAddress;
	}
	/** ユーザーIDの接頭辞 */
	String pSPrefix = "";
	/**
	 * ユーザーIDの接頭辞を返します。
	 */
	public String getPrefix() {
		return pSPrefix;
	}
	/** ユーザーIDの接尾辞 */
	String pSSuffix = "";
	/**
	 * ユーザーIDの接尾辞を返します。
	 */
	public String getSuffix() {
		return pSSuffix;
	}
	/**
	 * ドメインごとに起動がtrueを返します。
	 */
	public boolean isVirtdomains() {
		return pBVirtdomains_;
	}
	/**
	 * 容量情報表示ありがtrueを返します。
	 */
	public boolean isQuota() {
		return pBQuota_;
	}
}
