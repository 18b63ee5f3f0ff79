/*
 * Represents one administrator action record with its time, admin id, domain, action name and
 * supplementary data. Logger.getLog returns lists of these, and the fields are filled through
 * plain setters.
 */
package com.galranix.MailAdmin;

import java.io.Serializable;
import java.util.Date;

/**
 * 特定期間のログ情報。
 */
public class Log implements Serializable {
	static final long serialVersionUID = 78965697462142525L;
	/** 時刻 */
	private Date pvDateTimestamp;
	/**
	 * Id of the administrator who performed the action.
	 */
	private String pvSAdmin;
	/**
	 * Domain under which the action was recorded.
	 */
	private String pvSDomain;
	private String pvSAction;
	private String pvSData;
	/**
	 * タイムスタンプを返します。
	 */
	public Date getTimestamp() {
		return pvDateTimestamp;
	}
	/**
	 * 実施内容を返します。
	 */
	public String getAction() {
		return pvSAction;
	}
	/**
	 * 実施した管理人IDを返します。
	 */
	public String getAdmin() {
		return pvSAdmin;
	}
	/**
	 * 実施した内容の補足情報。
	 */
	public String getData() {
		return pvSData;
	}
	/**
	 * ログを取得したドメインを返します。
	 */
	public String getDomain() {
		return pvSDomain;
	}
	/**
	 * タイムスタンプを設定します。
	 */
	public void setTimestamp(Date dateTimestamp) {
		pvDateTimestamp = dateTimestamp;
	}
	/**
	 * 実施内容を設定します。
	 */
	public void setAction(String sAction) {
		pvSAction = sAction;
	}
	/**
	 * 実施した管理人IDを設定します。
	 */
	public void setAdmin(String sAdmin) {
		pvSAdmin = sAdmin;
	}
	/**
	 * 実施した内容の補足情報設定します。
	 */
	public void setData(String sData) {
		pvSData = sData;
	}
	/**
	 * ログを取得したドメインを設定します。
	 */
	public void setDomain(String sDomain) {
		pvSDomain = sDomain;
	}
}
