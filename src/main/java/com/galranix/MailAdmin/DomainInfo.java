/*
 * Holds one domain's settings and display values: description, prefix and suffix, quota, used and
 * quotable amounts, status flags and dates. The fields are package-private and filled by other
 * code in the package. The two static flags are shared by every instance, so isVirtdomains and
 * isQuotaValid report a global mode, not a per-domain one.
 */
package com.galranix.MailAdmin;

import java.io.Serializable;
import java.util.Date;

/**
 * ドメイン情報クラス
 */
public class DomainInfo implements Serializable {

	static final long serialVersionUID = -2104374947836995549L;

	/**
	 * サフィックスモード
	 */
	static boolean pBVirtdomains_;
	/**
	 * ドメイン容量制限モード
	 */
	static boolean pBQuota_;

	String pSDomain;
	String pSDescription = "";
	String pSPrefix = "";
	String pSSuffix = "";
	/**
	 * -1 means no limit, which matches the -1 that AdminMenuAction stores for non-numeric quota
	 * input.
	 */
	int pNQuota = -1;
	String pSUsed = "？";
	String pSQuotable = "無制限";
	int pNQuotable = -1;
	int pNSizeLevel = 0;
	boolean pBActive = true;
	boolean pBAdmin = false;
	Date pDateCreated;
	Date pDateModified;

	public void setDomain(String sDomain) {
		this.pSDomain = sDomain;
	}

	public String getDomain() {
		return this.pSDomain;
	}

	public String getDescription() {
		return this.pSDescription;
	}

	public String getPrefix() {
		return this.pSPrefix;
	}

	public String getSuffix() {
		return this.pSSuffix;
	}

	public int getQuota() {
		return this.pNQuota;
	}

	public String getQuotaString() {
		String sQuota = "無制限";
		// Any value of 0 or more is shown as the number, e.g. 0 gives "0" and 500 gives "500"; -1
		// or below gives 無制限.
		if(pNQuota > -1) {
			sQuota = String.valueOf(pNQuota);
		}
		return sQuota;
	}

	public int getQuotable() {
		return this.pNQuotable;
	}

	public String getUsedString() {
		return this.pSUsed;
	}

	public String getQuotableString() {
		return this.pSQuotable;
	}

	public int getSizeLevel() {
		return this.pNSizeLevel;
	}

	public boolean isActive() {
		return this.pBActive;
	}

	public boolean isAdmin() {
		return this.pBAdmin;
	}

	public boolean isVirtdomains() {
		return pBVirtdomains_;
	}

	public boolean isQuotaValid() {
		return pBQuota_;
	}

	public Date getCreated() {
		return this.pDateCreated;
	}

	public Date getModified() {
		return this.pDateModified;
	}
}
