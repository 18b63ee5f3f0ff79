/*
 * Authenticates administrators against an admins table and manages its rows, each addressed by id
 * and domain together. Passwords reach the table only as a digest: encode hashes domain, id and
 * password, addAdmin and changePassword store that digest, and check compares against it. check
 * builds a Ticket from the matching row, marks it admin when the domain equals pSAdminDomain_, and
 * logs rejected logins through pLogger_. All three static fields are shared by every instance and
 * must be assigned before any method runs, or the first dereference throws NullPointerException.
 */
package com.galranix.MailAdmin;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

public class MySQLGateKeeper implements GateKeeper {

    /**
     * Each method takes a fresh connection from here and closes it through try-with-resources.
     */
    static DataSource pDataSource_;
    static Logger pLogger_;
    /**
     * Domain whose administrators count as absolute admins; it is also the one domain exempt from
     * the empty-password rejection in check.
     */
    static String pSAdminDomain_;

    /**
     * Returns a Ticket for a valid login or throws AuthenticationException. The id and domain are
     * set first so that a rejected attempt can still be logged under them.
     */
    public Ticket check(String sDomain, String sId, String sPassword)
            throws AuthenticationException {
        Ticket ticket = new Ticket();
        ticket.pSId = sId;
        ticket.pSDomain = sDomain;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from admins where id = ? and domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sId);
            st.setString(2,sDomain);
            ResultSet rtSet = st.executeQuery();
            // Rejects in three cases: no row for the id and domain, a stored digest that differs
            // from encode of the given credentials, or an empty password for any domain other than
            // pSAdminDomain_. For example, a correct empty password is refused for an ordinary
            // domain but accepted for pSAdminDomain_. Short-circuit order matters here: getString
            // is reached only after next() has found a row.
            if ( ! rtSet.next() ||
                    ! rtSet.getString("digest").equals(encode(sDomain,sId,sPassword)) ||
                    (! sDomain.equals(pSAdminDomain_) && sPassword.equals("")) ) {
                st.close();
                // The log entry is written before the throw, so each rejected attempt leaves a
                // Login row.
                pLogger_.log(ticket, "Login", "失敗");
                throw new AuthenticationException();
            }
            ticket.pDateCreated = rtSet.getTimestamp("created");
            ticket.pDateModified = rtSet.getTimestamp("modified");
            // Admin status comes from the domain alone, not from any column of the row.
            if ( sDomain.equals(pSAdminDomain_) )
                ticket.pBIsAdmin = true;
            if ( rtSet.getBoolean("active") )
                ticket.pBIsActive = true;
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new AuthenticationException();
        }
        return ticket;
    }
    /**
     * Arguments come in id, domain order, unlike check's domain, id order, while encode still
     * takes domain first. An unknown id and domain updates no row and raises nothing; only SQL
     * errors become AuthenticationException.
     */
    public void changePassword(String sId, String sDomain,
                                String sPassword) throws AuthenticationException {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "update admins set digest = ?, modified = ? where id = ? and domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,encode(sDomain,sId,sPassword));
            st.setTimestamp(2, new Timestamp(new Date().getTime()));
            st.setString(3,sId);
            st.setString(4,sDomain);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new AuthenticationException();
        }
    }
    /**
     * Inserts a row with created and modified both set to the current time. Active is not set
     * here, so it takes the table's default. SQL errors are printed and not rethrown.
     */
    public void addAdmin(String sId, String sDomain, String sPassword) {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "insert into admins (id, domain, digest, created, modified) " +
                          "values (?, ?, ?, ?, ?)";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sId);
            st.setString(2,sDomain);
            st.setString(3,encode(sDomain,sId,sPassword));
            st.setTimestamp(4, new Timestamp(new Date().getTime()));
            st.setTimestamp(5, new Timestamp(new Date().getTime()));
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Deletes by id and domain; a missing row is not treated as an error.
     */
    public void removeAdmin(String sId, String sDomain) {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "delete from admins where id = ? and domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sId);
            st.setString(2,sDomain);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Also stamps modified with the current time, as changePassword does.
     */
    public void changeActive(String sId, String sDomain, boolean bActive) {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "update admins set active = ?, modified= ? where id = ? and domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setBoolean(1,bActive);
            st.setTimestamp(2, new Timestamp(new Date().getTime()));
            st.setString(3,sId);
            st.setString(4,sDomain);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns one Ticket per row of the domain; after an SQL error the list holds the rows read so
     * far, possibly none. The admin flag follows the requested domain for every row. Active is
     * read as an int and only 1 sets the flag, whereas check uses getBoolean.
     */
    public List<Ticket> getAdminList(String sDomain) {
        LinkedList<Ticket> lkLsAdmin = new LinkedList<Ticket>();
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from admins where domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sDomain);
            ResultSet rtSet = st.executeQuery();
            while ( rtSet.next() ) {
                Ticket ticket = new Ticket();
                ticket.pSId = rtSet.getString("id");
                ticket.pSDomain = rtSet.getString("domain");
                ticket.pDateCreated = rtSet.getTimestamp("created");
                ticket.pDateModified = rtSet.getTimestamp("modified");
                if ( sDomain.equals(pSAdminDomain_) )
                    ticket.pBIsAdmin = true;
                if ( rtSet.getInt("active") == 1 )
                    ticket.pBIsActive = true;
                lkLsAdmin.add(ticket);
            }
            st.close();
            return lkLsAdmin;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return lkLsAdmin;
    }

    /**
     * Each returned Ticket is marked admin, because getAdminList compares the requested domain
     * with pSAdminDomain_.
     */
    public List<Ticket> getAbsoluteAdminList() {
        return getAdminList(pSAdminDomain_);
    }

    /**
     * True when at least one row matches the id and domain; an SQL error also yields false.
     */
    public boolean Exists(String sId, String sDomain) {
        boolean bExists = false;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from admins where id = ? and domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sId);
            st.setString(2,sDomain);
            ResultSet rtSet = st.executeQuery();
            bExists = rtSet.next();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return bExists;
    }

    /**
     * count(*) always yields exactly one row, so next() needs no check. An SQL error yields 0.
     */
    public int getAdminNumber(String sDomain) {
        int nNumber = 0;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select count(*) from admins where domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sDomain);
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
     * Feeds the domain, id and password bytes into one digest in that order. Swapping arguments or
     * reordering the updates changes every result, and stored digests would stop matching. Strings
     * are converted with the windows-31j charset, so the same text converted with another charset
     * would hash differently. The digest bytes go through Base64.encode to give a storable string.
     * Any exception is printed and the empty string is returned.
     */
    private String encode(String sDomain, String sId, String sPassword) {
        String sEncode = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            messageDigest.update(sDomain.getBytes("windows-31j"));
            messageDigest.update(sId.getBytes("windows-31j"));
            messageDigest.update(sPassword.getBytes("windows-31j"));
            sEncode = Base64.encode(messageDigest.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sEncode;
    }

}
