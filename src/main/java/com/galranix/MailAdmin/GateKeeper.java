package com.galranix.MailAdmin;

import java.util.List;

/**
 * Admin authentication and accounts. check throws AuthenticationException on bad credentials
 * instead of returning a ticket.
 */
interface GateKeeper {
	public Ticket check(String domain, String id, String password) throws AuthenticationException;
	public void changePassword(String domain, String id, String password) throws AuthenticationException;
	public void addAdmin(String domain, String id, String password);
	public void removeAdmin(String domain, String id);
	public void changeActive(String domain, String id, boolean bActive);
	public List<Ticket> getAdminList(String domain);
	public List<Ticket> getAbsoluteAdminList();
	public boolean Exists(String domain, String id);
	/**
	 * DomainListAction.delete refuses while this is above zero.
	 */
	public int getAdminNumber(String domain);
}
