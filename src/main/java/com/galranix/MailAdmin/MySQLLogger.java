/*
 * Records administrator actions in a log table and reads them back by domain and time range. log
 * stamps each row with the current time and takes the admin and domain from the Ticket; getLog
 * turns matching rows into Log objects ordered by time. pDataSource_ is static, shared and must be
 * set before either method is called.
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

public class MySQLLogger implements Logger {

    static DataSource pDataSource_;

    /**
     * SQL errors are printed and not rethrown, so a failed write never interrupts the caller's own
     * action.
     */
    public void log(Ticket ticket, String sAction, String sData) {
        try (Connection con = pDataSource_.getConnection()) {
            String sSql  = "insert into log (timestamp, admin, domain, action, data) " +
                           "values (?, ?, ?, ?, ?)";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setTimestamp(1, new Timestamp(new Date().getTime()));
            st.setString(2, ticket.getId());
            st.setString(3, ticket.getDomain());
            st.setString(4, sAction);
            st.setString(5, sData);
            st.executeUpdate();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public List<Log> getLog(String sDomain, Date dateStart, Date dateEnd) {
        LinkedList<Log> lkLsLog = new LinkedList<Log>();
        try (Connection con = pDataSource_.getConnection()) {
            // BETWEEN includes both ends, so entries stamped exactly at dateStart or dateEnd are
            // returned.
            String sSql = "select * from log where domain = ? and timestamp between ? and ? order by timestamp";
            PreparedStatement st = con.prepareStatement(sSql);
            st.setString(1,sDomain);
            st.setTimestamp(2,new Timestamp(dateStart.getTime()));
            st.setTimestamp(3,new Timestamp(dateEnd.getTime()));
            ResultSet rtSet = st.executeQuery();
            while ( rtSet.next() ) {
                Log log = new Log();
                log.setTimestamp(rtSet.getTimestamp("timestamp"));
                log.setAdmin(rtSet.getString("admin"));
                log.setDomain(rtSet.getString("domain"));
                log.setAction(rtSet.getString("action"));
                log.setData(rtSet.getString("data"));
                lkLsLog.add(log);
            }
            st.close();
            // After an SQL error control falls through to the final return, which hands back the
            // rows read so far, possibly none.
            return lkLsLog;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return lkLsLog;
    }
}
