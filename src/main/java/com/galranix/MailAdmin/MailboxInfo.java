package com.galranix.MailAdmin;

import java.io.Serializable;
import java.util.Date;

/**
 *ユーザ情報
 */
public class MailboxInfo implements Serializable {
	/**
	 * A fixed value keeps serialized instances readable across rebuilds.
	 */
	static final long serialVersionUID = 2743644453546269970L;

	/**
	 * Imapdの管理者ユーザ。
	 */
	static String pSCyrusImapdAdmin_;

	/**
	 * ユーザID
	 */
	String pSId;

	/**
	 * パスワード
	 */
	String pSPassword = "";

	/**
	 * ドメイン
	 */
	String pSDomain = "";

	/**
	 * 名前
	 */
	String pSName = "";

	/**
	 * 使用サイズ
	 */
	int pNUsed = -1;

	/**
	 * 使用サイズ(文字列)
	 */
	String pSUsed = "？";

	/**
	 * Quota
	 */
	int pNQuota = -1;

	/**
	 * サイズレベル
	 */
	int pNSizeLevel = 0;

	/**
	 * 有効フラグ
	 */
	boolean pBActive = true;

	/**
	 * 作成日
	 */
	Date pDateCreated;

	/**
	 * 更新日
	 */
	Date pDateModified;

	/**
	 *Idを返す
	 * @return ユーザID
	 */
	public String getId()
	{
		return pSId;
	}

	/**
	 * パスワードを返す。
	 * @return パスワード
	 */
	public String getPassword()
	{
		return pSPassword;
	}


	/**
	 * ドメインを返す。
	 * @return ドメイン
	 */
	public String getDomain()
	{
		return pSDomain;
	}

	/**
	 * 名前を返す。
	 * @return 名前
	 */
	public String getName()
	{
		return pSName;
	}

	/**
	 * 使用サイズを返す。
	 * @return 使用サイズ
	 */
	public int getUsed()
	{
		return pNUsed;
	}

	/**
	 * 使用サイズ(文字列)を返す。
	 * @return 使用サイズ(文字列)
	 */
	public String getUsedString()
	{
		return pSUsed;
	}

	/**
	 * Quotaを返す。無制限の場合、-1とする。
	 * @return Quota
	 */
	public int getQuota()
	{
		return pNQuota;
	}

	/**
	 * 制限を文字列で返す。
	 * @return 制限を文字列
	 */
	public String getQuotaString()
	{
		String sQuota = "無制限";
		// Any value of 0 or more is shown as a number, e.g. 0 gives "0"; -1 gives "無制限".
		if (pNQuota > -1) {
			sQuota = String.valueOf(pNQuota);
		}
		return sQuota;
	}


	/**
	 * サイズレベルを取得する。
	 * @return サイズレベル
	 */
	public int getSizeLevel()
	{
		return pNSizeLevel;
	}

	/**
	 * 有効かどうかを取得する。
	 * @return 有効ならtrue,有効でなければfalseを返す。
	 */
	public boolean isActive()
	{
		return pBActive;
	}

	/**
	 * Imapdの管理者ユーザかどうかを返す。
	 * @return Imapdの管理者ユーザであれば、trueを返す。
	 */
	public boolean isAdmin()
	{
		// This compares against the id set at start-up, which with virtual domains includes "@"
		// plus the admin domain.
		return pSId.equals(pSCyrusImapdAdmin_);
	}

	/**
	 * アカウント作成日を返す。
	 * @return アカウント作成日
	 */
	public Date getCreated()
	{
		return pDateCreated;
	}

	/**
	 * アカウント更新日を返す。
	 * @return アカウント更新日
	 */
	public Date getModified()
	{
		return pDateModified;
	}
}
