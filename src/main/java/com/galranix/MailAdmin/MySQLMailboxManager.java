/*
 * Stores mailboxes in a mailboxes table and reads them back as MailboxInfo objects. Removal,
 * update, activation, lookup and the existence test address a row by id alone, while listing and
 * counting filter by domain. Each call opens its own connection from the static, shared
 * pDataSource_, which must be set first. SQL errors are printed and swallowed: writes return
 * normally, and lookups return their starting value or whatever was read before the failure.
 */
package com.galranix.MailAdmin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

public class MySQLMailboxManager implements MailboxManager {

    static DataSource pDataSource_;
    public MySQLMailboxManager() {
    }

    /**
     * Parameters come as id, password, domain, name and quota, while the column list puts domain
     * second, so the setter indices must stay in step with the SQL. The password is stored as
     * given. Active is left to the table's default, and created and modified both get the current
     * time.
     */
    public void addMailbox(String sId, String sPassword, String sDomain,
                           String sName, int nQuota) {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "insert into mailboxes (id, domain, password, name, quota, " +
                          "created, modified) values (?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sId);
            st.setString(2,sDomain);
            st.setString(3,sPassword);
            st.setString(4,sName);
            st.setInt(5,nQuota);
            st.setTimestamp(6, new Timestamp(new Date().getTime()));
            st.setTimestamp(7,new Timestamp(new Date().getTime()));
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every row with this id, whatever its domain; no match is not treated as an error.
     */
    public void removeMailbox(String sId) {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "delete from mailboxes where id = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sId);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites password, name and quota together, so a caller that changes one field must pass
     * the current values of the others. The domain cannot be changed here.
     */
    public void updateMailbox(String sId, String sPassword, String sName, int nQuota) {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "update mailboxes set password = ?, name = ?, modified = ?, quota = ? where id = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sPassword);
            st.setString(2,sName);
            st.setTimestamp(3,new Timestamp(new Date().getTime()));
            st.setInt(4,nQuota);
            st.setString(5,sId);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also stamps modified, as updateMailbox does.
     */
    public void changeActive(String sId, boolean bActive) {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "update mailboxes set active = ?, modified = ? where id = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setBoolean(1,bActive);
            st.setTimestamp(2,new Timestamp(new Date().getTime()));
            st.setString(3,sId);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows come sorted by id, and each MailboxInfo carries the stored password along with the
     * other columns.
     */
    public List<MailboxInfo> getMailboxList(String sDomain) {
        LinkedList<MailboxInfo> lkLsBox = new LinkedList<MailboxInfo>();
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from mailboxes where domain = ? order by id";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sDomain);
            ResultSet rtSet = st.executeQuery();
            while ( rtSet.next() ) {
                MailboxInfo box = new MailboxInfo();
                box.pSId = rtSet.getString("id");
                box.pSDomain = rtSet.getString("domain");
                box.pSPassword = rtSet.getString("password");
                box.pSName = rtSet.getString("name");
                box.pNQuota = rtSet.getInt("quota");
                box.pBActive = rtSet.getBoolean("active");
                box.pDateCreated = rtSet.getTimestamp("created");
                box.pDateModified = rtSet.getTimestamp("modified");
                lkLsBox.add(box);
            }
            st.close();
            return lkLsBox;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return lkLsBox;
    }

    public MailboxInfo getMailboxInfo(String sId) {
        MailboxInfo boxInfo = null;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from mailboxes where id = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sId);
            ResultSet rtSet = st.executeQuery();
            // If several rows share the id, this loop keeps the last one read; with no row, null
            // is returned.
            while ( rtSet.next() ) {
                boxInfo = new MailboxInfo();
                boxInfo.pSId = rtSet.getString("id");
                boxInfo.pSDomain = rtSet.getString("domain");
                boxInfo.pSPassword = rtSet.getString("password");
                boxInfo.pSName = rtSet.getString("name");
                boxInfo.pNQuota = rtSet.getInt("quota");
                boxInfo.pBActive = rtSet.getBoolean("active");
                boxInfo.pDateCreated = rtSet.getTimestamp("created");
                boxInfo.pDateModified = rtSet.getTimestamp("modified");
            }
            st.close();
            return boxInfo;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return boxInfo;
    }

    /**
     * True when any row has this id, regardless of domain.
     */
    public boolean Exists(String sId) {
        boolean b = false;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from mailboxes where id = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sId);
            ResultSet rtSet = st.executeQuery();
            b = rtSet.next();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return  b;
    }

    public int getMailBoxNumber(String sDomain) {
        int nNumber = 0;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select count(*) from mailboxes where domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sDomain);
            ResultSet rtSet = st.executeQuery();
            // count(*) always returns exactly one row, so next() needs no check. An SQL error
            // leaves the result at 0.
            rtSet.next();
            nNumber = rtSet.getInt(1);
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return nNumber;
    }

}
