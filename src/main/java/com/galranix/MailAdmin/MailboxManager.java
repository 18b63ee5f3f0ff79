/*
 * Storage operations for mailboxes, keyed by mailbox ID and grouped by domain.
 */
package com.galranix.MailAdmin;

import java.util.List;

interface MailboxManager {

    public void addMailbox(String sId, String sPassword, String sDomain, String sName, int nQuota);
    public void removeMailbox(String sId);
    public void updateMailbox(String sId, String sPassword, String sName, int nQuota);
    public void changeActive(String sId, boolean bActive);

    public List<MailboxInfo> getMailboxList(String sDomain);
    /**
     * Callers treat a null result as an unknown mailbox.
     */
    public MailboxInfo getMailboxInfo(String sId);
    public boolean Exists(String sId);
    public int getMailBoxNumber(String sDomain);

}
