/*
 * Handles the domain list screen for system administrators, as a Struts dispatch action whose in,
 * add, delete and changeActive handlers each need an active admin ticket in the session. A missing
 * ticket raises SessionException, and an inactive or non-admin ticket raises PermissionException.
 * The managers, logger and flags are static fields shared by every instance and must be set before
 * any request arrives. Each handler forwards to "domain_list". In all but the refused cases, the
 * handler first stores a fresh domain list in the session, passed through setUsed so that usage
 * figures appear when quota display is on.
 */
package com.galranix.MailAdmin;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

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

public class DomainListAction extends DispatchAction {
	/** DomainManager クラスのオブジェクトを受け取っておきます。 */
	static DomainManager pDomainManager_ = null;
	/** GateKeeperクラスのオブジェクトを受け取っておきます。 */
	static GateKeeper pGateKeeper_ = null;
	/** MailboxManager クラスのオブジェクトをもらっておきます */
	static MailboxManager pMailboxManager_ = null;
	/** VirtualMapManager クラスのオブジェクトをもらっておきます */
	static VirtualMapManager pVirtualMapManager_ = null;
	/** virtdomains/各ドメインで起動するならtrue。 */
	static boolean pBVirtdomains_ = false;
	/** 容量表示するならtrue。 */
	static boolean pBQuota_ = false;
	/**
	 * Receives every successful add, delete and active change, with the ticket, an action name and
	 * the domain as data.
	 */
	static Logger pLogger_ = null;
	/**
	 * Mailbox id that delete removes automatically when it is the only mailbox left in the domain
	 * being deleted.
	 */
	static String pSCyrusImapdAdmin_;
	/** レベル１のユーザ容量上限（％） **/
	static int pNSizeLevel1_ = 70;
	/** レベル２のユーザ容量上限（％） **/
	static int pNSizeLevel2_ = 90;
	/** レベル３のユーザ容量上限（％） **/
	static int pNSizeLevel3_ = 99;
	/**
	 * Accepts only 1 to 9 digits, so the largest value, 999999999, still fits an int and parseInt
	 * cannot overflow. A 10-digit value does not match and becomes -1.
	 */
	private Pattern pvPattern = Pattern.compile("\\d{1,9}");
	
	/**
	 * ドメインリストを表示します。
	 */
	public ActionForward in(ActionMapping mapping,
					   ActionForm form,
					   HttpServletRequest request,
					   HttpServletResponse response)
	throws Exception {
		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");
		if (ticket == null) {
			throw new SessionException();
		}
		if (!ticket.isActive() || !ticket.isAdmin()) {
			throw new PermissionException();
		}
		// setUsed returns the same list it was given, after it has added usage figures to each
		// entry in place.
		session.setAttribute("domain_list", setUsed(pDomainManager_.getDomainList()));
		return mapping.findForward("domain_list");
	}
	/**
	 * ドメインを追加します。
	 */
	public ActionForward add(ActionMapping mapping,
					   ActionForm form,
					   HttpServletRequest request,
					   HttpServletResponse response)
	throws Exception {
		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");
		if (ticket == null) {
			throw new SessionException();
		}
		// システム管理ユーザーのみドメイン追加・削除を行えます。
		if (!ticket.isActive() || !ticket.isAdmin()) {
			throw new PermissionException();
		}
		DynaValidatorForm dLForm = (DynaValidatorForm)form;
		String sDomain = dLForm.getString("domain");
		// A duplicate domain gets an "errors.conflict" message and nothing is added. The session
		// list is left as it was.
		if (pDomainManager_.Exists(sDomain)) {
            ActionMessages actionMessages = new ActionMessages();
            actionMessages.add(ActionMessages.GLOBAL_MESSAGE,
    				new ActionMessage("errors.conflict","ドメイン"));
    		saveErrors(request,actionMessages);
			return mapping.findForward("domain_list");
		}
		
		String sQuota = dLForm.getString("quota");
		// -1 is what addDomain receives when no numeric quota (up to nine digits) was given.
		int nQuota = -1;
		// matches() tests the whole string, so "12a" or an empty field leaves nQuota at -1.
		if (pvPattern.matcher(sQuota).matches()) {
			nQuota = Integer.parseInt(sQuota);
		}
		// In virtdomains mode the form's prefix and suffix are ignored: the prefix is empty and
		// the suffix is built from the domain, so "example.org" gives "@example.org".
		if (pBVirtdomains_) {
			pDomainManager_.addDomain(sDomain, dLForm.getString("description"), "", "@"+sDomain, nQuota);
		} else {
			pDomainManager_.addDomain(sDomain, dLForm.getString("description"), dLForm.getString("prefix"), dLForm.getString("suffix"), nQuota);
		}
		pLogger_.log(ticket, "add Domain", sDomain);
		session.setAttribute("domain_list", setUsed(pDomainManager_.getDomainList()));
		return mapping.findForward("domain_list");
	}
	/**
	 * ドメインを削除します。
	 */
	public ActionForward delete(ActionMapping mapping,
					   ActionForm form,
					   HttpServletRequest request,
					   HttpServletResponse response)
	throws Exception {
		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");
		if (ticket == null) {
			throw new SessionException();
		}
		// システム管理ユーザーのみドメイン追加・削除を行えます。
		if (!ticket.isActive() || !ticket.isAdmin()) {
			throw new PermissionException();
		}
		DynaValidatorForm dLForm = (DynaValidatorForm)form;
		String sDomain = dLForm.getString("domain");
		ActionMessages actionMessages = new ActionMessages();
		// When the domain's only mailbox is the imapd admin one, it is removed here so that it
		// cannot block deletion. This happens before the checks below, so it stays removed even if
		// one of them refuses the deletion.
		int nBoxN = pMailboxManager_.getMailBoxNumber(sDomain);
		if (nBoxN == 1) {
			List<MailboxInfo>lsBox = pMailboxManager_.getMailboxList(sDomain);
			MailboxInfo info = lsBox.iterator().next();
			if (info.getId().equals(pSCyrusImapdAdmin_)) {
				pMailboxManager_.removeMailbox(pSCyrusImapdAdmin_);
				nBoxN = 0;
			}
		}
		// The checks run in a fixed order: remaining admins, then mailboxes, then virtual
		// addresses. The first non-zero count saves its error and keeps the domain. Only when all
		// three are zero is it removed and the session list refreshed.
		if (pGateKeeper_.getAdminNumber(sDomain) > 0) {
			actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errors.restadmin"));
			saveErrors(request,actionMessages);
		} else if (nBoxN > 0) {
			actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errors.restbox"));
			saveErrors(request,actionMessages);
		} else if (pVirtualMapManager_.getAddressNumber(sDomain) > 0) {
			actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errors.restaddress"));
			saveErrors(request,actionMessages);
		} else {
			pDomainManager_.removeDomain(sDomain);
			pLogger_.log(ticket, "delete Domain", sDomain);
			session.setAttribute("domain_list", setUsed(pDomainManager_.getDomainList()));
		}
		return mapping.findForward("domain_list");
	}
	/**
	 * ドメインの有効無効を切り替えます。
	 */
	public ActionForward changeActive(ActionMapping mapping,
								ActionForm form,
								HttpServletRequest request,
								HttpServletResponse response)
	throws Exception {
		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");
		if (ticket == null) {
			throw new SessionException();
		}
		// システム管理ユーザーのみドメインの有効無効を切り替えられます。
		if (!ticket.isActive() || !ticket.isAdmin()) {
			throw new PermissionException();
		}
		DynaValidatorForm dLForm = (DynaValidatorForm)form;
		String sDomain = dLForm.getString("domain");
		boolean bActive = (Boolean)dLForm.get("active");
		// 管理ドメインは常にアクティブのまま。
		if (!pDomainManager_.getDomainInfo(sDomain).isAdmin()) {
			pDomainManager_.changeActive(sDomain, bActive);
		}
		pLogger_.log(ticket, "change Active of Domain", sDomain + " (" + bActive + ")");
		session.setAttribute("domain_list", setUsed(pDomainManager_.getDomainList()));
		return mapping.findForward("domain_list");
	}
	/**
	 * With quota display on, each domain's mailbox list is fetched and QuotaManager totals the
	 * usage and writes the usage string onto that DomainInfo. This costs one mailbox query per
	 * domain. With it off the list is returned untouched.
	 */
	private List<DomainInfo> setUsed(List<DomainInfo> listDomain) {
		if (pBQuota_) {
			Iterator<DomainInfo> iDomain = listDomain.iterator();
			while (iDomain.hasNext()) {
				DomainInfo domainInfo = iDomain.next();
				List<MailboxInfo> lsBox = pMailboxManager_.getMailboxList(domainInfo.getDomain());
				int[] nAmount = QuotaManager.setMailboxesUsed(lsBox);
				QuotaManager.setDomainUsedString(domainInfo,nAmount);
			}
			return listDomain;
		} else {
			return listDomain;
		}
	}
}
