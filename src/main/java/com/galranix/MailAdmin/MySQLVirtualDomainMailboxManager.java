/*
 * Wraps MySQLMailboxManager so that mailbox ids in pSAdminDomain_ are stored under pSAdminRealm_
 * instead. Incoming ids pass through rewriteId, and ids read back for the admin domain are rebuilt
 * with pSAdminDomain_. The domain argument itself is never rewritten, so listing still filters by
 * the admin domain. Both static fields are separate from MySQLGateKeeper's and must be set before
 * use.
 */
package com.galranix.MailAdmin;

import java.util.Iterator;
import java.util.List;

/*
 * 管理ドメインのIDを管理レルムのIDに書き換えるフック
 */
public class MySQLVirtualDomainMailboxManager extends MySQLMailboxManager {

    static String pSAdminDomain_;
    static String pSAdminRealm_;

    public void addMailbox(String sId, String sPassword, String sDomain, String sName, int nQuota) {
        super.addMailbox(rewriteId(sId),sPassword,sDomain,sName,nQuota);
    }

    public void removeMailbox(String sId) {
        super.removeMailbox(rewriteId(sId));
    }

    public void updateMailbox(String sId, String sPassword, String sName, int nQuota) {
        super.updateMailbox(rewriteId(sId),sPassword,sName,nQuota);
    }

    public void changeActive(String sId, boolean bActive) {
        super.changeActive(rewriteId(sId),bActive);
    }

    /**
     * The query uses sDomain unchanged. With D as pSAdminDomain_ and R as pSAdminRealm_, each id
     * in D's list is rebuilt from its part before the first "@", so a stored "a@R" is returned as
     * "a@D".
     */
    public List<MailboxInfo> getMailboxList(String sDomain) {
        List<MailboxInfo> boxes = super.getMailboxList(sDomain);
        if ( sDomain.equals(pSAdminDomain_) ) {
            Iterator<MailboxInfo> i = boxes.iterator();
            while ( i.hasNext() ) {
                MailboxInfo boxInfo = i.next();
                boxInfo.pSId = boxInfo.getId().split("@")[0] + "@" + pSAdminDomain_;
            }
            return boxes;
        } else {
            return boxes;
        }
    }

    public MailboxInfo getMailboxInfo(String sId) {
        MailboxInfo boxInfo = super.getMailboxInfo(rewriteId(sId));
        // The reversal applies only when the stored row's domain is the admin domain; a null
        // result is returned untouched.
        if ( boxInfo != null && boxInfo.getDomain().equals(pSAdminDomain_) ) {
            boxInfo.pSId = boxInfo.getId().split("@")[0] + "@" + pSAdminDomain_;
        }
        return boxInfo;
    }

    public boolean Exists(String sId) {
        return super.Exists(rewriteId(sId));
    }

    /**
     * Only the segment right after the first "@" is compared. "a@D" becomes "a@R", while "a" and
     * "a@other" are left unchanged. "a@D@x" also becomes "a@R", because any later segments are
     * dropped.
     */
    private String rewriteId(String sId) {
        String[] sIdp = sId.split("@");
        if (sIdp.length > 1 && sIdp[1].equals(pSAdminDomain_))
            sId = sIdp[0] + "@" + pSAdminRealm_;
        return sId;
    }
}
