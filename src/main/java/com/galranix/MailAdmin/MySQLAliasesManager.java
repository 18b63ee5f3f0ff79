/*
 * Stores mail aliases, each a user mapped to a destination, in the aliases table through JDBC.
 * Every method borrows a connection from the shared static pDataSource_ in a try-with-resources
 * block, so the connection is closed on every exit. Inserts stamp both created and modified with
 * the current time, updates stamp only modified, and reads copy each row into AliasInfo fields.
 * SQL errors are printed and swallowed, so callers get an empty list, null, false or 0 rather than
 * an exception.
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
 * pDataSource_ is static, so all instances share it, and it must be set before the first call.
 */
public class MySQLAliasesManager implements AliasesManager {
    
    
    /** Data source. */
    static DataSource pDataSource_; 

    
    
    @Override
    public void addAlias(String sUser, String sDestination){
       
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "insert into aliases (user, destination, created, modified)"
                        + " values (?, ?, ?, ?)";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sUser);
            st.setString(2, sDestination);
            st.setTimestamp(3, new Timestamp((new Date()).getTime()));
            st.setTimestamp(4, new Timestamp((new Date()).getTime()));
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } 
    }


    
    @Override
    public void removeAlias(String sUser){
        
        try (Connection con = pDataSource_.getConnection()) {
            // Deletes every row whose user matches, so duplicates go together. An unknown user
            // changes nothing and is not reported.
            String sSql = "delete from aliases where user = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sUser);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace(); 
        } 
    }
  


    @Override
    public void updateAlias(String sUser, String sDestination) {
    
        try (Connection con = pDataSource_.getConnection()) {
            // Only destination and modified change, and created keeps the insertion time. A user
            // with no row updates nothing without error.
            String sSql = "update aliases set destination = ?, modified = ? where"
                        + " user = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sDestination);
            st.setTimestamp(2, new Timestamp((new Date()).getTime()));
            st.setString(3, sUser);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace(); 
        }     
    }

    

    @Override
    public List<AliasInfo> getAliasList(){
        
        List<AliasInfo> lkLsAlias = new LinkedList<AliasInfo>();
        
        try (Connection con = pDataSource_.getConnection()) {
            // Ordered by user. A query that fails partway returns the rows read so far, possibly
            // none.
            String sSql = "select * from aliases order by user";
            PreparedStatement st = con.prepareStatement(sSql);
            ResultSet rtSet = st.executeQuery();
            while (rtSet.next()) {
                AliasInfo aliasInfo = new AliasInfo();
                aliasInfo.pSUser = rtSet.getString("user");
                aliasInfo.pSDestination = rtSet.getString("destination");
                aliasInfo.pDateCreated = rtSet.getTimestamp("created");
                aliasInfo.pDateModified = rtSet.getTimestamp("modified");
                lkLsAlias.add(aliasInfo);
            }
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace(); 
        }
        return lkLsAlias;
    }



    @Override
    public AliasInfo getAliasInfo(String sUser) {
     
        AliasInfo aliasInfo = null;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from aliases where user = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sUser);
            ResultSet rtSet = st.executeQuery();
            // If several rows match, the loop keeps the last one. With none, or after an SQL
            // error, null is returned.
            while (rtSet.next()) {
                aliasInfo = new AliasInfo();
                aliasInfo.pSUser = rtSet.getString("user");
                aliasInfo.pSDestination = rtSet.getString("destination");
                aliasInfo.pDateCreated = rtSet.getTimestamp("created");
                aliasInfo.pDateModified = rtSet.getTimestamp("modified");
            }
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace(); 
        }
        return aliasInfo;
    }
    

    
    @Override
    public boolean Exists(String sUser){
        
        boolean b = false;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select * from aliases where user = ?";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1, sUser);
            ResultSet rtSet = st.executeQuery();
            // True as soon as one row exists. The row's columns are never read.
            b = rtSet.next();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return b;
    }

    
    
    @Override
    public int getAliasNumber(){
        
        int nNumber = 0;
        try (Connection con = pDataSource_.getConnection()) {
            String sSql = "select count(*) from aliases";
            PreparedStatement st = con.prepareStatement(sSql);
            ResultSet rtSet = st.executeQuery();
            // count(*) always yields exactly one row, so next() is not tested. An empty table
            // gives 0.
            rtSet.next();
            nNumber =  rtSet.getInt(1);
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace(); 
        } 
        return nNumber;
    }
}
