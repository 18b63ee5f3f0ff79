/*
 * Holds one alias entry: the user, its destination string (comma-separated addresses per
 * AliasesManager), and creation and modification dates. The fields are package-private and set by
 * package code, and the public getters only read them.
 */
package com.galranix.MailAdmin;

import java.io.Serializable;
import java.util.Date;

/**
 * エイリアス情報クラス
 */
public class AliasInfo implements Serializable {

	static final long serialVersionUID = 2743644453546269970L;

	String pSUser;
	String pSDestination;
	Date pDateCreated;
	Date pDateModified;

	/**
	 * ユーザー取得メソッド
	 * @return getUser()
	 */
	public String getUser() {
		return this.pSUser;
	}

	/**
	 * 転送先取得メソッド
	 * @return getDestination()
	 */
	public String getDestination() {
		return this.pSDestination;
	}

	/**
	 * 作成時日付取得メソッド
	 * @return getCreated()
	 */
	public Date getCreated() {
		return this.pDateCreated;
	}

	/**
	 * 更新時日付取得メソッド
	 * @return getModified()
	 */
	public Date getModified() {
		return this.pDateModified;
	}
}
