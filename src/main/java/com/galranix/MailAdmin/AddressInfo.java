package com.galranix.MailAdmin;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * メールアドレス情報クラス
 */
public class AddressInfo implements Serializable {

	static final long serialVersionUID = 3472035937203929416L;

	/**
	 * サフィックスモード
	 */
	static boolean pBVirtdomains_;

	/**
	 * アドレスフィールド
	 */
	String pSAddress;

	/**
	 * メールボクスフィールド
	 */
	String pSMailboxes = "";

	/**
	 * 所属ドメイン名フィールド
	 */
	String pSDomain = "";

	/**
	 * 担当者フィールド
	 */
	String pSName = "";

	/**
	 * 利用状態フィールド
	 */
	boolean pBActive = true;

	/**
	 * 作成時日付フィールド
	 */
	Date pDateCreated;

	/**
	 * 更新時日付フィールド
	 */
	Date pDateModified;

	/**
	 * メールボックスリストフィールド
	 */
	List<MailboxInfo> pLsMailboxes;

	/**
	 * 間借りメールボックス名リストフィールド
	 */
	List<String> pLsRestMailboxes;

	/**
	 * アドレス取得メソッド
	 * @return getAddress()
	 */
	public String getAddress() {
		return this.pSAddress;
	}

	/**
	 * メールボクス取得メソッド
	 * @return getMailboxes()
	 */
	public String getMailboxes() {
		return this.pSMailboxes;
	}

	/**
	 * ドメイン取得メソッド
	 * @return getDomain()
	 */
	public String getDomain() {
		return this.pSDomain;
	}

	/**
	 * 名前取得メソッド
	 * @return getName()
	 */
	public String getName() {
		return this.pSName;
	}

	/**
	 * メールボックスリスト（取得）
	 * @return getMailboxList()
	 */
	public List<MailboxInfo> getMailboxList() {
		return this.pLsMailboxes;
	}

	/**
	 * 間借りメールボックス名リスト取得メソッド
	 * @return getRestMailboxList()
	 */
	public List<String> getRestMailboxList() {
		return this.pLsRestMailboxes;
	}

	/**
	 * 利用可能判定メソッド
	 * @return isActive()
	 */
	public boolean isActive() {
		return this.pBActive;
	}

	/**
	 * サフィックスモード取得メソッド
	 * @return isVirtdomains()
	 */
	public boolean isVirtdomains() {
		return pBVirtdomains_;
	}

	/**
	 * 作成時日付取得メソッド
	 * @return getCreated()
	 */
	Date getCreated() {
		return this.pDateCreated;
	}

	/**
	 * 更新時日付取得メソッド
	 * @return getModified()
	 */
	Date getModified() {
		return this.pDateModified;
	}

	/**
	 * メールボクス設定メソッド
	 * コンマ区切りのメールボックスをリストに分解する
	 * @param sMailBoxes
	 */
	void setMailboxes(String sMailBoxes) {
		this.pSMailboxes = sMailBoxes;
		pLsMailboxes = new LinkedList<MailboxInfo>();
		String[] sBoxes = pSMailboxes.split(",");
		for(int i = 0; i < sBoxes.length; i++) {
			MailboxInfo mailboxInfo = new MailboxInfo();
			mailboxInfo.pSId = sBoxes[i].trim();
			pLsMailboxes.add(mailboxInfo);
		}
	}
}
