/*
 * Struts dispatch action that lets the holder of a session ticket list a domain's virtual
 * addresses and create, remove or switch them on or off, or change their mailbox targets. Each
 * handler reads the form and checks the session ticket. A missing ticket raises SessionException;
 * an inactive one, or a non-admin one for another domain, raises PermissionException. On success
 * it calls the shared VirtualMapManager, reloads the null_address_info, addresses and domain_info
 * session attributes and forwards to map_list.
 */
package com.galranix.MailAdmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.validator.DynaValidatorForm;

public class VirtualMapListAction extends DispatchAction {
	/**
	 * These static collaborators are shared by every instance and used without null checks, so
	 * they must be assigned before any request is dispatched.
	 */
	static VirtualMapManager pVirtualMapManager_;
	static MailboxManager pMailboxManager_;
	static DomainManager pDomainManager_;
	static Logger pLogger_;
	

	/**
	 * Read-only view: after the ticket check it loads the domain's null address, address list and
	 * domain info into the session for the map_list page.
	 */
	public ActionForward in(
			ActionMapping mapping,
            ActionForm form, 
            HttpServletRequest request, 
            HttpServletResponse response)
			throws Exception {
		
		DynaValidatorForm vMLForm = (DynaValidatorForm)form;
		String sDomain = vMLForm.getString("domain"); 

        HttpSession session = request.getSession();
        Ticket ticket = (Ticket)session.getAttribute("ticket");
        if(ticket==null) throw new SessionException();
        // Admins pass for any domain, others only for their own: a ticket for example.org may open
        // example.org but not example.net.
        if(!ticket.isActive() || !(ticket.isAdmin() || ticket.getDomain().equals(sDomain)))
        	throw new PermissionException();
       
        session.setAttribute("null_address_info",pVirtualMapManager_.getNullAddress(sDomain)); 
        session.setAttribute("addresses",pVirtualMapManager_.getAddressList(sDomain));
        session.setAttribute("domain_info",pDomainManager_.getDomainInfo(sDomain));
        return mapping.findForward("map_list");
	}
	
	/**
	 * Creates one virtual address whose targets come from the id and id_address fields, refusing
	 * an address that already exists.
	 */
	public ActionForward add(
			ActionMapping mapping,
            ActionForm form, 
            HttpServletRequest request, 
            HttpServletResponse response)
			throws Exception {
	    
		DynaValidatorForm vMLForm = (DynaValidatorForm)form;
		String sDomain = vMLForm.getString("domain"); 
		String sIdBox = vMLForm.getString("id"); 
		String sIdAddress = vMLForm.getString("id_address"); 
		String sName = vMLForm.getString("name");
    	String sAddress = vMLForm.getString("address");
    	HttpSession session = request.getSession();
    	Ticket ticket = (Ticket)session.getAttribute("ticket");
    	if(ticket==null) throw new SessionException();
    	if(!ticket.isActive() || !(ticket.isAdmin() || ticket.getDomain().equals(sDomain))) throw new PermissionException();
    	DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);
    	if(pVirtualMapManager_.Exists(domainInfo.isAdmin() ? sAddress : sAddress+"@"+sDomain)) {
    		ActionMessages actionMessages = new ActionMessages();
    		actionMessages.add(ActionMessages.GLOBAL_MESSAGE,new ActionMessage("errors.conflict","メールアドレス"));
    		saveErrors(request, actionMessages);
			return mapping.findForward("map_list");
    	}
		// Joins the two target fields with a comma and skips empty ones: id=box1 and
		// id_address=a@b give box1,a@b, only id_address gives a@b, and both empty give an empty
		// string, so no address is added.
		String sMailboxes = "";
    	if(!sIdBox.equals("")) {
    		sMailboxes = sIdBox;
    		if(!sIdAddress.equals("")) sMailboxes += "," + sIdAddress;
    	} else sMailboxes = sIdAddress;
    	if(!sMailboxes.equals("")) {
    		// admin domains take the address as entered; others get the domain appended
    		if(domainInfo.isAdmin()) {
    			// In an admin domain an empty address is also skipped.
    			if(!sAddress.equals("")) pVirtualMapManager_.addAddress(sAddress, sDomain, sName, sMailboxes);
    		} else pVirtualMapManager_.addAddress(sAddress+"@"+sDomain, sDomain, sName, sMailboxes);
    	}
    	// The log entry is written whichever branch ran, including when nothing was added.
    	pLogger_.log(ticket, "add Address", sAddress+"@"+sDomain);
        session.setAttribute("null_address_info",pVirtualMapManager_.getNullAddress(sDomain));
		session.setAttribute("addresses",pVirtualMapManager_.getAddressList(sDomain));
		// Reuses the domainInfo fetched above instead of asking the domain manager again.
		session.setAttribute("domain_info",domainInfo);		
		return mapping.findForward("map_list");
	}
	
	/**
	 * Removes a whole virtual address after two checks, first against the form's domain and then
	 * against the domain stored on the address itself.
	 */
	public ActionForward delete(
			ActionMapping mapping,
            ActionForm form, 
            HttpServletRequest request, 
            HttpServletResponse response)
			throws Exception {
	    
    	DynaValidatorForm vMLForm = (DynaValidatorForm)form;
		String sDomain = vMLForm.getString("domain"); 
    	HttpSession session = request.getSession();
    	Ticket ticket = (Ticket)session.getAttribute("ticket");
    	if(ticket==null) throw new SessionException();
    	if(!ticket.isActive() || !(ticket.isAdmin() || ticket.getDomain().equals(sDomain))) throw new PermissionException();
    	String sAddress = vMLForm.getString("address");
    	AddressInfo addressInfo = pVirtualMapManager_.getAddress(sAddress);
    	// The second check keeps a non-admin who owns the form's domain from naming an address
    	// stored under another domain; when getAddress returns null, the removal still proceeds.
    	if(addressInfo!=null && !(ticket.isAdmin() || ticket.getDomain().equals(addressInfo.getDomain()))) throw new PermissionException();
    	pVirtualMapManager_.removeAddress(sAddress);
    	pLogger_.log(ticket, "remove Address", sAddress+"@"+sDomain);
        session.setAttribute("null_address_info",pVirtualMapManager_.getNullAddress(sDomain));
		session.setAttribute("addresses",pVirtualMapManager_.getAddressList(sDomain));
		session.setAttribute("domain_info",pDomainManager_.getDomainInfo(sDomain));		
		return mapping.findForward("map_list");
	}
		
	/**
	 * Detaches a single mailbox id from an address, using the same two-step permission check as
	 * delete.
	 */
	public ActionForward deleteMailbox(
			ActionMapping mapping,
            ActionForm form, 
            HttpServletRequest request, 
            HttpServletResponse response)
			throws Exception {
		
    	DynaValidatorForm vMLForm = (DynaValidatorForm)form;
		String sDomain = vMLForm.getString("domain"); 
    	HttpSession session = request.getSession();
    	Ticket ticket = (Ticket)session.getAttribute("ticket");
    	if(ticket==null) throw new SessionException();
    	if(!ticket.isActive() || !(ticket.isAdmin() || ticket.getDomain().equals(sDomain))) throw new PermissionException();
    	String sAddress = vMLForm.getString("address");
    	String sId = vMLForm.getString("id");
    	AddressInfo addressInfo = pVirtualMapManager_.getAddress(sAddress);
    	if(addressInfo!=null && !(ticket.isAdmin() || ticket.getDomain().equals(addressInfo.getDomain()))) throw new PermissionException();
    	pVirtualMapManager_.removeMailbox(sAddress,sId);
    	pLogger_.log(ticket, "remove Mailbox from Address", sId+"("+sAddress+")");
        session.setAttribute("null_address_info",pVirtualMapManager_.getNullAddress(sDomain));
		session.setAttribute("addresses",pVirtualMapManager_.getAddressList(sDomain));
		session.setAttribute("domain_info",pDomainManager_.getDomainInfo(sDomain));		
		return mapping.findForward("map_list");
	}
	
	/**
	 * Adds mailbox targets to an existing address; unlike add, the domain is taken from the stored
	 * address, not the form, so permission is judged against the address's own domain.
	 */
	public ActionForward addMailbox(
			ActionMapping mapping,
            ActionForm form, 
            HttpServletRequest request, 
            HttpServletResponse response)
			throws Exception {
		
		DynaValidatorForm vMLForm = (DynaValidatorForm)form;
    	String sAddress = vMLForm.getString("address");
		AddressInfo addressInfo = pVirtualMapManager_.getAddress(sAddress);
		String sDomain = addressInfo.getDomain();
    	String sIdBox = vMLForm.getString("id"); 
    	String sIdAddress = vMLForm.getString("id_address"); 

        HttpSession session = request.getSession();
        Ticket ticket = (Ticket)session.getAttribute("ticket");
        if(ticket==null) throw new SessionException();
        // A stored record whose address is null is refused like a foreign domain.
        if(addressInfo.getAddress() == null || !ticket.isActive() || !(ticket.isAdmin() || ticket.getDomain().equals(sDomain)))
        	throw new PermissionException();
		// Same comma join as in add, but an empty result is still passed on to addMailbox.
		String sMailboxes = "";
    	if(!sIdBox.equals("")) {
    		sMailboxes = sIdBox;
    		if(!sIdAddress.equals("")) sMailboxes += "," + sIdAddress;
    	} else sMailboxes = sIdAddress;
    	// This log entry comes before the change, so it is written even if addMailbox throws.
    	pLogger_.log(ticket, "add Mailbox to Address", sMailboxes+"("+sAddress+")");
        pVirtualMapManager_.addMailbox(sAddress,sMailboxes);
        session.setAttribute("null_address_info",pVirtualMapManager_.getNullAddress(sDomain));
		session.setAttribute("addresses",pVirtualMapManager_.getAddressList(sDomain));
		session.setAttribute("domain_info",pDomainManager_.getDomainInfo(sDomain));		
		return mapping.findForward("map_list");
	}
	
	/**
	 * Switches an address on or off; like addMailbox it takes the domain from the stored address
	 * and checks the ticket against it.
	 */
	public ActionForward changeActive(
			ActionMapping mapping,
            ActionForm form, 
            HttpServletRequest request, 
            HttpServletResponse response)
			throws Exception {
		
		DynaValidatorForm vMLForm = (DynaValidatorForm)form;
		String sAddress = vMLForm.getString("address");
		AddressInfo addressInfo = pVirtualMapManager_.getAddress(sAddress);
		String sDomain = addressInfo.getDomain();
		// The form holds active as a Boolean, which is unboxed here.
		boolean bActive = (Boolean)vMLForm.get("active");
        HttpSession session = request.getSession();
        Ticket ticket = (Ticket)session.getAttribute("ticket");
        if(ticket==null) throw new SessionException();
        if(addressInfo.getAddress() == null || !ticket.isActive() || !(ticket.isAdmin() || ticket.getDomain().equals(sDomain)))
        	throw new PermissionException();
        pVirtualMapManager_.changeActive(sAddress,bActive);
    	pLogger_.log(ticket, "change Active of Address", sAddress+" ("+bActive+")");
        session.setAttribute("null_address_info",pVirtualMapManager_.getNullAddress(sDomain));
		session.setAttribute("addresses",pVirtualMapManager_.getAddressList(sDomain));
		session.setAttribute("domain_info",pDomainManager_.getDomainInfo(sDomain));		
		return mapping.findForward("map_list");
	}


}
