/*
 * Struts dispatch action behind the mailbox list page, where each public method handles one
 * operation on a domain's mailboxes: show, add, update password and name, set quota, delete, or
 * toggle active. Every method first needs a Ticket in the session, else SessionException. Only an
 * active ticket that is admin or belongs to the domain in question may go on, else
 * PermissionException. Changes go through the static MailboxManager, with VirtualMapManager for
 * addresses and, when pBCyradmAgent_ is set, CyradmAgent, and mailbox changes are logged against
 * the ticket. After a successful change the domain's list is re-read, given usage by QuotaManager
 * when pBQuota_ is set, and stored with the DomainInfo in the session as "boxes" and "domain_info"
 * before forwarding to "box_list".
 */
package com.galranix.MailAdmin;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * The static managers and flags below are shared by all instances and only read in this class, so
 * they must be set before any request arrives. DispatchAction picks which method to run by name
 * from the request parameter configured in the mapping.
 */
public class MailboxListAction extends DispatchAction {
    
    
    /** Domain manager. */
    static DomainManager pDomainManager_;
    
    
    /** Mailbox manager. */
    static MailboxManager pMailboxManager_;
    
    /** Virtual map manager. */
    static VirtualMapManager pVirtualMapManager_;
    
    /** パッケージ変数 **/
    static Logger pLogger_;
    /**
     * When true, mailbox creation, quota changes and deletion are also passed to CyradmAgent, and
     * the value each call returns is logged.
     */
    static boolean pBCyradmAgent_;
    /**
     * When true, each list shown gets usage from QuotaManager, and add enforces the domain quota.
     * setQuota checks the quota whether or not this is set.
     */
    static boolean pBQuota_;

    // 正規表現のパターン
    private Pattern pvPattern = Pattern.compile("\\d{1,9}");

    

    /**
     * Lists a domain's mailboxes. The domain comes from the form, so a non-admin ticket can only
     * list its own domain.
     */
    public ActionForward in(ActionMapping mapping, ActionForm form
                          , HttpServletRequest request                                        
                          , HttpServletResponse response) throws Exception {
        
        final DynaValidatorForm mLForm = (DynaValidatorForm)form;
        String sDomain = mLForm.getString("domain");
        
        HttpSession session = request.getSession();
        Ticket ticket = (Ticket) session.getAttribute("ticket");
        // A session without a ticket is rejected before any permission check, so the ticket
        // methods below are never called on null.
        if(ticket == null) throw new SessionException();
        // セッションが有効で、かつ'admin'もしくはログインドメインのみ許可
        if ( ticket.isActive() && (ticket.isAdmin() || ticket.getDomain().equals(sDomain))) {
            DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);  
            List<MailboxInfo> lBoxes = pMailboxManager_.getMailboxList(sDomain);
            if(pBQuota_){
                // setMailboxesUsed takes the list and returns the int array that
                // setDomainUsedString needs, so the two calls must run in this order.
                int[] nAmount = QuotaManager.setMailboxesUsed(lBoxes);
                QuotaManager.setDomainUsedString(domainInfo, nAmount);
            }            
            // Both attributes are replaced together on every success path in this class, keeping
            // the list and the domain info in step.
            session.setAttribute("boxes", lBoxes);
            session.setAttribute("domain_info", domainInfo);
            
            return mapping.findForward("box_list");
        }else{
            throw new PermissionException();
        }
    }

    
    
    /**
     * Creates a mailbox whose ID wraps the form's id in the domain's prefix and suffix, then
     * registers an address for it in the virtual map.
     */
    public ActionForward add(ActionMapping mapping, ActionForm form
                          , HttpServletRequest request                                         
                          , HttpServletResponse response) throws Exception {
        
        HttpSession session = request.getSession();
        Ticket ticket = (Ticket) session.getAttribute("ticket");
        
        final DynaValidatorForm mLForm = (DynaValidatorForm)form;
        String sDomain = mLForm.getString("domain");
        
        if(ticket == null) throw new SessionException();

        // セッションが有効で、かつ'admin'もしくはログインドメインのみ
        if (ticket.isActive() && (ticket.isAdmin() || ticket.getDomain().equals(sDomain))) {
            DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);
            // Example: prefix "a_", id "taro" and suffix "_x" give the ID "a_taro_x". Prefix and
            // suffix come from the stored domain, not from the form.
            String sId = domainInfo.getPrefix() + mLForm.getString("id") + domainInfo.getSuffix();
            String sPassword = mLForm.getString("password");
            String sName = mLForm.getString("name");
            String sQuota = mLForm.getString("quotableString");
            int nQuota = -1;
            // The whole string must be one to nine digits, so "", " 100" (no trim here), "-5" or a
            // number beyond int range all leave -1, the no-quota value.
            if(pvPattern.matcher(sQuota).matches()) nQuota = Integer.parseInt(sQuota);
            
            
            // An existing ID stops the add with errors.conflict before anything is written, and
            // the session attributes are left as they were.
            if (pMailboxManager_.Exists(sId) == true) {
                ActionMessages actionMessages = new ActionMessages();
                actionMessages.add(ActionErrors.GLOBAL_MESSAGE, 
                                         new ActionMessage("errors.conflict", "ユーザID"));
                saveErrors(request, actionMessages);                
                return mapping.findForward("box_list");  
            }else{

                // This read serves only the usage figures the quota checks need. The list is read
                // again after the add for display.
                List<MailboxInfo> lBoxes = pMailboxManager_.getMailboxList(sDomain);
                if(pBQuota_){
                    // 使用量を設定
                    int[] nAmount = QuotaManager.setMailboxesUsed(lBoxes);
                    // This runs before the checks below, which read getQuotable from this same
                    // domainInfo.
                    QuotaManager.setDomainUsedString(domainInfo, nAmount);                    
                    // 新規Quotaチェック
                    if( domainInfo.getQuotable() == 0 ||
                        domainInfo.getQuotable() == -2  ){
                        // Reached when quotable is 0 or -2: no new mailbox is allowed, whatever
                        // quota was asked for, and nothing is written.
                        ActionMessages actionMessages = new ActionMessages();
                        actionMessages.add(ActionErrors.GLOBAL_MESSAGE
                                         , new ActionMessage("errors.quota1"));
                        saveErrors(request, actionMessages);                
                        return mapping.findForward("box_list");                       
                    }else if( domainInfo.getQuota()>-1 && (nQuota==-1 || nQuota > domainInfo.getQuotable()) ){
                        // Only a domain with a quota of 0 or more limits new mailboxes. The new
                        // mailbox must then ask for a quota of at most quotable. Example: with
                        // quotable 300, a request of 300 passes, while 400 or no quota is refused.
                        ActionMessages actionMessages = new ActionMessages();
                        actionMessages.add(ActionErrors.GLOBAL_MESSAGE
                                         , new ActionMessage("errors.quota2", domainInfo.getQuotableString()));
                        saveErrors(request, actionMessages);                
                        return mapping.findForward("box_list");                               
                    }
                }
                
                // The mailbox row is written before CyradmAgent is called, and without pBQuota_
                // any parsed nQuota is stored unchecked.
                pMailboxManager_.addMailbox(sId, sPassword, sDomain, sName, nQuota);
                pLogger_.log(ticket, "add Mailbox", sId);
                if(pBCyradmAgent_){
                    pLogger_.log(ticket, "create Mailbox", CyradmAgent.createMailbox(sId));
                    // Sent only when nQuota parsed, so sQuota is then exactly the one to nine
                    // digits that were stored.
                    if(nQuota>-1) pLogger_.log(ticket, "set Quota", CyradmAgent.setQuota(sId, sQuota));                    
                }

                String sAddress = mLForm.getString("id");
                if(domainInfo.isAdmin() == false){
                    sAddress += "@" + sDomain;
                }
                pVirtualMapManager_.addAddress(sAddress, sDomain, sName, sId);
                
                // Re-read after the add so the new mailbox appears and, with pBQuota_, usage is
                // computed including it.
                lBoxes = pMailboxManager_.getMailboxList(sDomain);
                if(pBQuota_){
                    // 使用量を設定
                    int[] nAmount = QuotaManager.setMailboxesUsed(lBoxes);
                    QuotaManager.setDomainUsedString(domainInfo, nAmount);
                }
                session.setAttribute("boxes", lBoxes);
                session.setAttribute("domain_info", domainInfo);
                
                return mapping.findForward("box_list");
            }          
        }else{
            throw new PermissionException();
        }
    }

    

    /**
     * Changes a mailbox's password and name while handing its stored quota back unchanged.
     */
    public ActionForward update(ActionMapping mapping, ActionForm form
                          , HttpServletRequest request                                         
                          , HttpServletResponse response) 
                                             throws Exception {
        
        HttpSession session = request.getSession();
        Ticket ticket = (Ticket) session.getAttribute("ticket");
        
        final DynaValidatorForm mLForm = (DynaValidatorForm)form;
        String sId = mLForm.getString("id");
        
        // The mailbox is looked up by the form id, and its stored domain drives the permission
        // check, so the form cannot name another domain. An unknown id fails the same check and
        // gives PermissionException.
        MailboxInfo boxInfo = pMailboxManager_.getMailboxInfo(sId);
        String sDomain = boxInfo == null ? null : boxInfo.getDomain();
        
        if(ticket == null) throw new SessionException();
        // セッションが有効で、かつ'admin'もしくはログインドメインのみ
        if (boxInfo != null && ticket.isActive() && (ticket.isAdmin() || ticket.getDomain().equals(sDomain))) {
            DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);
            String sPassword = mLForm.getString("password");
            String sName = mLForm.getString("name");

            // boxInfo.getQuota() keeps the quota as it is, since updateMailbox takes a quota along
            // with the other fields.
            pMailboxManager_.updateMailbox(sId, sPassword, sName, boxInfo.getQuota());
            pLogger_.log(ticket, "update Mailbox", sId);
            
            List<MailboxInfo> lBoxes = pMailboxManager_.getMailboxList(sDomain);
            if(pBQuota_){
                int[] nAmount = QuotaManager.setMailboxesUsed(lBoxes);
                QuotaManager.setDomainUsedString(domainInfo, nAmount);
            }
            session.setAttribute("boxes", lBoxes);
            session.setAttribute("domain_info", domainInfo);
            
            return mapping.findForward("box_list");
        }else{
            throw new PermissionException();
        }
    }

    
    
    /**
     * Sets one mailbox's quota, limited by what the domain still has free plus what this mailbox
     * already holds.
     */
    public ActionForward setQuota(ActionMapping mapping, ActionForm form
                          , HttpServletRequest request                                         
                          , HttpServletResponse response 
                          ) throws Exception {
        
        HttpSession session = request.getSession();
        Ticket ticket = (Ticket) session.getAttribute("ticket");
        
        final DynaValidatorForm mLForm = (DynaValidatorForm)form;
        String sId = mLForm.getString("id");
        
        MailboxInfo boxInfo = pMailboxManager_.getMailboxInfo(sId);
        String sDomain = boxInfo == null ? null : boxInfo.getDomain();
        
        if(ticket == null) throw new SessionException();

        // セッションが有効で、かつ'admin'もしくはログインドメインのみ
        if (boxInfo != null && ticket.isActive() && (ticket.isAdmin() || ticket.getDomain().equals(sDomain))) {
            DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);
            // Unlike add, the input is trimmed, so " 250 " is accepted. Anything that is not one
            // to nine digits means no quota (-1).
            String sQuota = mLForm.getString("quotaString").trim();
            int nQuota = -1;
            if(pvPattern.matcher(sQuota).matches()) nQuota = Integer.parseInt(sQuota);

            // The refresh comes before the check, which reads getQuotable from this domainInfo.
            if(pBQuota_){
                // 使用量を設定
                int[] nAmount = QuotaManager.setMailboxesUsed(pMailboxManager_.getMailboxList(sDomain));
                QuotaManager.setDomainUsedString(domainInfo, nAmount);
            }
            // The mailbox's current quota is freed by the change, so it is added back to quotable;
            // no quota (-1) frees nothing, except that while it leaves the summed quota unknown
            // (quotable -2) the mailbox may take up to the domain quota.
            int nCurrentQuota = boxInfo.getQuota();
            // Example: quota 1000, quotable 200 and a current quota of 300 give a limit of 500, so
            // 500 passes and 600 fails. With quotable -2 and no current quota, nCurrentQuota is
            // 1002 and the limit is -2 + 1002 = 1000.
            if(nCurrentQuota == -1) nCurrentQuota = domainInfo.getQuotable() == -2 ? domainInfo.getQuota() + 2 : 0;
            // Quotaチェック
            if( domainInfo.getQuota()>-1 && (nQuota==-1 || nQuota > (domainInfo.getQuotable() + nCurrentQuota) ) ){
                // A refused change writes nothing and leaves the session attributes as they were.
                // A domain quota of -1 lets any value through, including none.
                ActionMessages actionMessages = new ActionMessages();
                actionMessages.add(ActionErrors.GLOBAL_MESSAGE
                                 , new ActionMessage("errors.quota", domainInfo.getQuotableString()));
                saveErrors(request, actionMessages);                
                return mapping.findForward("box_list");               
            }else{
                // Password and name are taken from the stored record, so only the quota changes.
                pMailboxManager_.updateMailbox(sId, boxInfo.getPassword(), boxInfo.getName(), nQuota);
                pLogger_.log(ticket, "update Quota", sId);                
                // Quota設定
                if(pBCyradmAgent_){
                    if(nQuota==-1) sQuota ="none";   // none に戻す
                    pLogger_.log(ticket, "set Quota", CyradmAgent.setQuota(sId, sQuota));
                }
                // Quota再設定
                List<MailboxInfo> lBoxes = pMailboxManager_.getMailboxList(sDomain);
                if(pBQuota_){
                    int[] nAmount = QuotaManager.setMailboxesUsed(lBoxes);
                    QuotaManager.setDomainUsedString(domainInfo, nAmount);
                }

                session.setAttribute("boxes", lBoxes);
                session.setAttribute("domain_info", domainInfo);

                return mapping.findForward("box_list");
            }
        }else{
            throw new PermissionException();
        }
    }        


    
    /**
     * Deletes a mailbox, removes its ID from the addresses of its domain in the virtual map, then
     * shows the refreshed list.
     */
    public ActionForward delete(ActionMapping mapping, ActionForm form
                          , HttpServletRequest request                                         
                          , HttpServletResponse response) 
                                             throws Exception {
        
        HttpSession session = request.getSession();
        Ticket ticket = (Ticket) session.getAttribute("ticket");
        
        final DynaValidatorForm mLForm = (DynaValidatorForm)form;
        String sId = mLForm.getString("id");
        
        MailboxInfo boxInfo = pMailboxManager_.getMailboxInfo(sId);
        String sDomain = boxInfo == null ? null : boxInfo.getDomain();
        
        if(ticket == null) throw new SessionException();
        // セッションが有効で、かつ'admin'もしくはログインドメインのみ
        if (boxInfo != null && ticket.isActive() && (ticket.isAdmin() || ticket.getDomain().equals(sDomain))) {                     
            // sDomain was taken from boxInfo before this removal, so the domain is still known for
            // the cleanup and refresh after the row is gone.
            pMailboxManager_.removeMailbox(sId);
            pLogger_.log(ticket, "remove Mailbox", sId + " removed");
            if(pBCyradmAgent_) pLogger_.log(ticket, "deleteMailbox", CyradmAgent.deleteMailbox(sId));
            
            // Virtualにリストが残っていた時の対処
            Iterator<AddressInfo> i = pVirtualMapManager_.getAddressList(sDomain).iterator(); 
            while (i.hasNext()) {
                AddressInfo addressInfo = i.next();
                // The call is made for every address in the domain, whether or not that address
                // points at sId.
                pVirtualMapManager_.removeMailbox(addressInfo.getAddress(), sId);
            }
            
            // Domain info and list are read after the delete, so usage reflects the removal.
            DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);
            List<MailboxInfo> lBoxes = pMailboxManager_.getMailboxList(sDomain);
            if(pBQuota_){
                int[] nAmount = QuotaManager.setMailboxesUsed(lBoxes);
                QuotaManager.setDomainUsedString(domainInfo, nAmount);
            }            
            session.setAttribute("boxes", lBoxes);  
            session.setAttribute("domain_info", domainInfo);

            return mapping.findForward("box_list");
        }else{
            throw new PermissionException();
        }
    }



    /**
     * Turns a mailbox on or off from the form's "active" property.
     */
    public ActionForward changeActive(ActionMapping mapping, ActionForm form
                          , HttpServletRequest request                                         
                          , HttpServletResponse response) throws Exception {
       
        HttpSession session = request.getSession();
        Ticket ticket = (Ticket) session.getAttribute("ticket");
        
        final DynaValidatorForm mLForm = (DynaValidatorForm)form;
        String sId = mLForm.getString("id");
        
        MailboxInfo boxInfo = pMailboxManager_.getMailboxInfo(sId);
        String sDomain = boxInfo == null ? null : boxInfo.getDomain();
        
        if(ticket == null) throw new SessionException();
        // セッションが有効で、かつ'admin'もしくはログインドメインのみ
        if (boxInfo != null && ticket.isActive() && (ticket.isAdmin() || ticket.getDomain().equals(sDomain))) {
            // The form property must hold a Boolean. The cast unboxes it to the primitive.
            boolean bActive = (Boolean) mLForm.get("active");
            pMailboxManager_.changeActive(sId, bActive);
            pLogger_.log(ticket, "change Active of Mailbox", sId + " (" + bActive +")");

            DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);
            List<MailboxInfo> lBoxes = pMailboxManager_.getMailboxList(sDomain);
            if(pBQuota_){
                int[] nAmount = QuotaManager.setMailboxesUsed(lBoxes);
                QuotaManager.setDomainUsedString(domainInfo, nAmount);
            }
            session.setAttribute("boxes", lBoxes);
            session.setAttribute("domain_info", domainInfo);
            
            return mapping.findForward("box_list");
        }else{
            throw new PermissionException();
        }
    }

    
    
}
