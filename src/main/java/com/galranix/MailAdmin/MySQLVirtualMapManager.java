/*
 * Stores virtual address mappings in a virtualmap SQL table, where each row links an address in a
 * domain to a comma-and-space separated list of mailbox IDs, along with a name, an active flag and
 * created/modified timestamps. Every method takes its own connection from the static DataSource
 * and runs one statement. SQL failures are only printed, so callers get defaults (an unfilled
 * object, 0, false) instead of exceptions. The mailbox edits read the row through getAddress and
 * then rewrite the whole list. Lookups ask the static MailboxManager for the domain's mailboxes to
 * work out which are still unassigned, leaving out the admin mailbox ID.
 */
package com.galranix.MailAdmin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

public class MySQLVirtualMapManager implements VirtualMapManager 
{
	/**
	 * Static, so every instance shares the same connection source, mailbox manager and admin ID.
	 */
	static DataSource pDataSource_;
	static MailboxManager pMailboxManager_;
	/**
	 * Mailbox ID removed from every list of remaining mailboxes built here.
	 */
	static String pSCyrusImapdAdmin_;
	
	/**
	 * Inserts a new row with created and modified both set to the current time; active is not
	 * given, so that column takes the table's default.
	 */
	public void addAddress(String sMailAddress, String sDomain, String sName, String sMailbox) 
	{
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "insert into virtualmap (address, domain, name, mailboxes, created, modified) values (?, ?, ?, ?, ?, ?)";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setString(1,sMailAddress);
			st.setString(2,sDomain);
			st.setString(3,sName);
			st.setString(4,sMailbox);
			st.setTimestamp(5, new Timestamp(new Date().getTime()));
			st.setTimestamp(6, new Timestamp(new Date().getTime()));
			st.executeUpdate();
			st.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Appends the mailbox to the stored list, e.g. "a, b" plus c gives "a, b, c"; there is no
	 * duplicate check, so a mailbox already present is listed twice.
	 */
	public void addMailbox(String sMailAddress, String sMailbox) 
	{
		AddressInfo addressInfo = getAddress(sMailAddress);
		// 読めなかった一覧で上書きしない
		if(addressInfo.getMailboxList() == null) return;
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "update virtualmap set mailboxes = ?,  modified = ? where address = ?";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setString(1,addressInfo.getMailboxes() + ", " + sMailbox);
			st.setTimestamp(2, new Timestamp(new Date().getTime()));
			st.setString(3,sMailAddress);
			st.executeUpdate();
			st.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	public void removeAddress(String sMailAddress) 
	{
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "delete from virtualmap where address = ?";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setString(1,sMailAddress);
			st.executeUpdate();
			st.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the list without every entry equal to sMailbox, e.g. "a, b, c" minus b gives "a, c,
	 * ", which is then trimmed to "a, c".
	 */
	public void removeMailbox(String sMailAddress, String sMailbox) 
	{
		String sMailboxes = "";
		AddressInfo addressInfo = getAddress(sMailAddress);
		// 読めなかったアドレスは消さない
		if(addressInfo.getMailboxList() == null) return;
		Iterator<MailboxInfo> iBoxes = addressInfo.getMailboxList().iterator();
		while(iBoxes.hasNext()){
			String sBox = iBoxes.next().getId(); 
			if(!sBox.equals(sMailbox)){
				sMailboxes += sBox + ", ";
			}
		}
		// If nothing is left, the whole mapping row is deleted rather than kept with an empty
		// list.
		if(sMailboxes.equals(""))
		{
			removeAddress(sMailAddress);
			return;
		}
		else sMailboxes = sMailboxes.substring(0,sMailboxes.length() - 2);
		
		// Stores the trimmed list and bumps the modified time.
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "update virtualmap set mailboxes = ?,  modified = ? where address = ?";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setString(1,sMailboxes);
			st.setTimestamp(2, new Timestamp(new Date().getTime()));
			st.setString(3,sMailAddress);
			st.executeUpdate();
			st.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only the active flag and modified time change; an unknown address updates no rows.
	 */
	public void changeActive(String sMailAddress, boolean bActive) 
	{
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "update virtualmap set active = ?, modified = ? where address = ?";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setBoolean(1,bActive);
			st.setTimestamp(2, new Timestamp(new Date().getTime()));
			st.setString(3,sMailAddress);
			st.executeUpdate();
			st.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each matching row overwrites the same object, so the last row wins. With no match, the
	 * object comes back with none of its fields read from the database, and on an SQL error it
	 * comes back only partly filled.
	 */
	public AddressInfo getAddress(String sMailAddress)
	{
		AddressInfo addressInfo = new AddressInfo();
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "select * from virtualmap where address = ?";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setString(1, sMailAddress);
			ResultSet rtSet = st.executeQuery();
			while(rtSet.next()){
				addressInfo.pSAddress = rtSet.getString("address");
				addressInfo.pSDomain = rtSet.getString("domain");
				addressInfo.pSName = rtSet.getString("name");
				addressInfo.pBActive = rtSet.getBoolean("active");
				addressInfo.pDateCreated = rtSet.getTimestamp("created");
				addressInfo.pDateModified = rtSet.getTimestamp("modified");
				addressInfo.setMailboxes(rtSet.getString("mailboxes"));
				
				// mailboxes of the domain not yet mapped to this address, excluding the admin
				Iterator<MailboxInfo> i = pMailboxManager_.getMailboxList(addressInfo.pSDomain).iterator();
				LinkedList<String> lRestBoxes = new LinkedList<String>(); 
				while(i.hasNext())lRestBoxes.add(i.next().getId());
				Iterator<MailboxInfo> im = addressInfo.getMailboxList().iterator();
				while(im.hasNext())lRestBoxes.remove(im.next().getId());
				lRestBoxes.remove(pSCyrusImapdAdmin_);
				addressInfo.pLsRestMailboxes = lRestBoxes;
			}
			st.close();
			return addressInfo;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return addressInfo;
	}
	
	/**
	 * Builds an unsaved AddressInfo for a domain: only the domain and the remaining mailboxes (all
	 * of the domain's mailboxes except the admin) are set.
	 */
	public AddressInfo getNullAddress(String sDomain)
	{
		AddressInfo addressInfo = new AddressInfo();
		addressInfo.pSDomain = sDomain;
		Iterator<MailboxInfo> i = pMailboxManager_.getMailboxList(sDomain).iterator();
		LinkedList<String> lRestBoxes = new LinkedList<String>(); 
		while(i.hasNext())lRestBoxes.add(i.next().getId());
		lRestBoxes.remove(pSCyrusImapdAdmin_);
		addressInfo.pLsRestMailboxes = lRestBoxes;
		
		return addressInfo;
	}
	
	/**
	 * The domain's mailbox list is fetched once, before the query, and reused for every row; rows
	 * come back sorted by address, and the list is empty on SQL failure.
	 */
	public List<AddressInfo> getAddressList(String sDomain)
	{
		LinkedList<AddressInfo> lkLsAddress = new LinkedList<AddressInfo>(); 
		List<MailboxInfo> lBoxes = pMailboxManager_.getMailboxList(sDomain);
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "select * from virtualmap where domain = ? order by address";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setString(1, sDomain);
			ResultSet rtSet = st.executeQuery();
			while(rtSet.next()){
				AddressInfo addressInfo = new AddressInfo();
				addressInfo.pSAddress = rtSet.getString("address");
				addressInfo.pSDomain = rtSet.getString("domain");
				addressInfo.pSName = rtSet.getString("name");
				addressInfo.pBActive = rtSet.getBoolean("active");
				addressInfo.pDateCreated = rtSet.getTimestamp("created");
				addressInfo.pDateModified = rtSet.getTimestamp("modified");
				addressInfo.setMailboxes(rtSet.getString("mailboxes"));
				
				// mailboxes of the domain not yet mapped to this address, excluding the admin
				List<String> lRestBoxes = new LinkedList<String>(); 
				// A fresh copy per row, so removing one address's mailboxes does not affect the
				// next row.
				Iterator<MailboxInfo> i = lBoxes.iterator();
				while(i.hasNext())lRestBoxes.add(i.next().getId());
				Iterator<MailboxInfo> im = addressInfo.getMailboxList().iterator();
				while(im.hasNext())lRestBoxes.remove(im.next().getId());
				lRestBoxes.remove(pSCyrusImapdAdmin_);
				addressInfo.pLsRestMailboxes = lRestBoxes;
				
				lkLsAddress.add(addressInfo);
			}
			st.close();
			return lkLsAddress;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return lkLsAddress;
	}
	
	/**
	 * count(*) always returns exactly one row, so next() is called once without a check; the
	 * result is 0 on failure.
	 */
	public int getAddressNumber(String sDomain)
	{
		int nNumber = 0;
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "select count(*) from virtualmap where domain = ?";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setString(1, sDomain);
			ResultSet rtSet = st.executeQuery();
			rtSet.next();
			nNumber = rtSet.getInt(1);
			st.close();
			
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return nNumber;
	}
	
	/**
	 * True when at least one row matches; false both when none does and on an SQL error.
	 */
	public boolean Exists(String sMailAddress)
	{
		boolean b = false;
		try (Connection con = pDataSource_.getConnection()) {
			String sSql = "select * from virtualmap where address = ?";
			PreparedStatement st = con.prepareStatement(sSql);
			st.setString(1, sMailAddress);
			
			ResultSet rtSet = st.executeQuery();
			b = rtSet.next();
			
			st.close();
			
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return b;
	}
}
