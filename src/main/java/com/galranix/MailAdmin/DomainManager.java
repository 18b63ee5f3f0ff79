/*
 * Declares the domain operations the actions call: add with prefix, suffix and quota, remove,
 * update, activity switch, listing, lookup and existence checks.
 */
package com.galranix.MailAdmin;

import java.util.List;

interface DomainManager {
	/**
	 * DomainListAction passes -1 as quota when no numeric quota was entered.
	 */
	public void addDomain(String domain, String description, String prefix, String suffix, int quota);
	public void removeDomain(String domain);
	public void updateDomain(String domain, String description, int quota);
	public void changeActive(String domain, boolean bActive);
	public List<DomainInfo> getDomainList();
	public DomainInfo getDomainInfo(String domain);
	public boolean Exists(String domain);
	public boolean noAdmin();
}
