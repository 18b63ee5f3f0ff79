/*
 * Storage contract for virtual addresses: create and remove them, edit their mailbox lists and
 * active flag, and look them up singly, per domain, or as a domain's null address.
 */
package com.galranix.MailAdmin;

import java.util.List;

interface VirtualMapManager {
	public void addAddress(
	    	String sAddress,
	    	String sDomain,
	    	String sName,
	    	String sMailboxes);
	public void addMailbox(String sAddress, String sMailboxes);
	public void removeAddress(String sAddress);
	public void removeMailbox(String sAddress, String sId);
    public void changeActive(String sAddress, boolean bActive);
    public AddressInfo getAddress(String sAddress);
    public AddressInfo getNullAddress(String sDomain);
    public List<AddressInfo> getAddressList(String sDomain);
    public int getAddressNumber(String sDomain);
    public boolean Exists(String sAddress);
}
