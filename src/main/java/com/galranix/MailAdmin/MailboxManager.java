package com.galranix.MailAdmin;

interface MailboxManager {

    public void addMailbox(java.lang.String sId, java.lang.String sPassword, java.lang.String sDomain, java.lang.String sName, int nQuota);
    public void removeMailbox(java.lang.String sId);
    /**
     * Password, name and quota are written together, so callers pass current values for the fields
     * they keep.
     */
    public void updateMailbox(java.lang.String sId, java.lang.String sPassword, java.lang.String sName, int nQuota);
    public void changeActive(java.lang.String sId, boolean bActive);

    public java.util.List<com.galranix.MailAdmin.MailboxInfo> getMailboxList(java.lang.String sDomain);
    public MailboxInfo getMailboxInfo(java.lang.String sId);
    public boolean Exists(java.lang.String sId);
    public int getMailBoxNumber(java.lang.String sId);

}
