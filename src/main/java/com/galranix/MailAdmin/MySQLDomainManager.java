/*
 * Stores mail domains in the domains table through JDBC, each with a description, an ID prefix and
 * suffix, a quota, an active flag and timestamps. Every method takes a connection from the static
 * pDataSource_ in try-with-resources. SQL errors are printed and swallowed, so reads fall back to
 * an empty list, null or false. Both reads set pBAdmin on the domain whose name equals
 * pSAdminDomain_, and noAdmin tests for that domain's row.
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

/**
 * pSAdminDomain_ is static and not final, so changing it changes which domain later reads flag as
 * admin and what noAdmin looks for.
 */
public class MySQLDomainManager implements DomainManager {
    
    
    /** Data source. */
    static DataSource pDataSource_;  
    
    
    /** Name of the admin domain. */
    static String pSAdminDomain_ = "admin";
    

    
    @Override
    public void addDomain(String sDomain, String sDescription, String sPrefix, String sSuffix, int nQuota){

        try (Connection con = pDataSource_.getConnection()) {
            // The active column is not given here, so a new domain gets whatever the table
            // supplies for it.
            String sSql = "insert into domains (domain, description, prefix, suffix, quota, created, modified)"
                        + " values (?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sDomain);
            st.setString(2, sDescription);
            st.setString(3, sPrefix);
            st.setString(4, sSuffix);
            // Stored as given. MailboxListAction treats a quota above -1 as a limit and -1 as
            // none.
            st.setInt(5, nQuota);
            st.setTimestamp(6, new Timestamp((new Date()).getTime()));
            st.setTimestamp(7, new Timestamp((new Date()).getTime()));
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

      
      
    @Override
    public void removeDomain(String sDomain){
                
        try (Connection con = pDataSource_.getConnection()) {
            // Only the domains row is deleted. Mailboxes, aliases and addresses of the domain are
            // not touched here.
            String sSql = "delete from domains where domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sDomain);
            st.executeUpdate();
            st.close();
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    } 

    

    @Override
    public void updateDomain(String sDomain, String sDescription, int nQuota) {
   
        try (Connection con = pDataSource_.getConnection()) {
            // Prefix, suffix, active and created are left as they were.
            String sSql = "update domains set description = ?, quota = ?, modified = ? where"
                        + " domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sDescription);
            st.setInt(2, nQuota);
            st.setTimestamp(3, new Timestamp((new Date()).getTime()));
            st.setString(4, sDomain);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }          
    }

    
    
    @Override
    public void changeActive(String sDomain, boolean bActive) {
      
        try (Connection con = pDataSource_.getConnection()) {
            // Only the active flag and modified change.
            String sSql = "update domains set active = ?,  modified = ? where domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setBoolean(1, bActive);
            st.setTimestamp(2, new Timestamp((new Date()).getTime()));
            st.setString(3, sDomain);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
  

      
    @Override
    public List<DomainInfo> getDomainList ( ){
        List<DomainInfo> lkLsDomain = new LinkedList<DomainInfo>();

        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from domains order by domain";
            PreparedStatement st = con.prepareStatement(sSql);
            ResultSet rtSet = st.executeQuery();
            while (rtSet.next()) {
                DomainInfo domainInfo = new DomainInfo();
                domainInfo.pSDomain = rtSet.getString("domain");
                domainInfo.pSDescription= rtSet.getString("description");
                domainInfo.pSPrefix= rtSet.getString("prefix");
                domainInfo.pSSuffix= rtSet.getString("suffix");
                domainInfo.pNQuota= rtSet.getInt("quota");
                domainInfo.pBActive = rtSet.getBoolean("active");
                domainInfo.pDateCreated = rtSet.getTimestamp("created");
                domainInfo.pDateModified = rtSet.getTimestamp("modified");
                // An exact, case-sensitive match on the name sets pBAdmin. Other rows leave it at
                // its default.
                if( domainInfo.pSDomain.equals( pSAdminDomain_)) domainInfo.pBAdmin = true;
                lkLsDomain.add(domainInfo);
            }
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return lkLsDomain;
    }
    
    
    
    @Override
    public DomainInfo getDomainInfo (String sDomain ){
        DomainInfo domainInfo = null;

        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from domains where domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sDomain);
            ResultSet rtSet = st.executeQuery();
            // With several matching rows the last one wins. No match, or an SQL error, returns
            // null.
            while(rtSet.next()){
                domainInfo = new DomainInfo();
                domainInfo.pSDomain = rtSet.getString("domain");
                domainInfo.pSDescription= rtSet.getString("description");
                domainInfo.pSPrefix= rtSet.getString("prefix");
                domainInfo.pSSuffix= rtSet.getString("suffix");
                domainInfo.pNQuota= rtSet.getInt("quota");
                domainInfo.pBActive = rtSet.getBoolean("active");
                domainInfo.pDateCreated = rtSet.getTimestamp("created");
                domainInfo.pDateModified = rtSet.getTimestamp("modified");
                if( domainInfo.pSDomain.equals( pSAdminDomain_)) domainInfo.pBAdmin = true;
            }
            st.close();
        }catch (SQLException ex){
            ex.printStackTrace();
        }
        return domainInfo;
    }    
    
    
    
    @Override
    public boolean Exists(String sDomain){
        boolean b = false;
 
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from domains where domain = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sDomain);
            ResultSet rtSet = st.executeQuery();
            // True when at least one row exists. Also false after an SQL error.
            b = rtSet.next();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return b;
    }
    
    
    
    /**
     * Because Exists returns false on an SQL error, a failed query also makes this return true.
     */
    public boolean noAdmin(){
        return (! Exists(pSAdminDomain_));
    }  
}
