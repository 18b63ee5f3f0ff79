/*
 * Declares administrator account operations: credential check yielding a Ticket, password change,
 * adding, removing, enabling, listing and counting admins per domain.
 */
package com.galranix.MailAdmin;

import java.util.List;

interface GateKeeper {
	/**
	 * Takes the domain before the id, while the other methods take the id first.
	 */
	public Ticket check(String domain, String id, String password) throws AuthenticationException;
	public void changePassword(String id, String domain, String password) throws AuthenticationException;
	public void addAdmin(String id, String domain, String password);
	public void removeAdmin(String id, String domain);
	public void changeActive(String id, String domain, boolean bActive);
	public List<Ticket> getAdminList(String domain);
	public List<Ticket> getAbsoluteAdminList();
	public boolean Exists(String id, String domain);
	public int getAdminNumber(String domain);
}
