/*
 * Handles the login form by checking credentials through GateKeeper. It rejects inactive admins
 * after logging the failure, then builds the session state the rest of the admin screens read. The
 * DomainInfo and HelpInfo come from the submitted domain, and when quota display is on the
 * domain's usage string is filled first. The "ticket" attribute set here is the one the other
 * actions test before doing any work.
 */
package com.galranix.MailAdmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ログインしたときの初期メニュールーチンです。
 */
public class LoginAction extends Action {
	/** GateKeeperクラスのオブジェクトを受け取っておきます。 */
	static GateKeeper pGateKeeper_ = null;
	/** DomainManager クラスのオブジェクトを受け取っておきます。 */
	static DomainManager pDomainManager_ = null;
	/** MailboxManager クラスのオブジェクトをもらっておきます */
	static MailboxManager pMailboxManager_ = null;
	static Logger pLogger_ = null;
	/** システム用アカウントドメイン名を指定します。 */
	static String pSAdminDomain_ = null;
	/** 容量表示するならtrue。 */
	static boolean pBQuota_ = false;

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		LoginForm lForm = (LoginForm)form;
		HttpSession session = request.getSession();
		String sDomain = lForm.getDomain();
		String sId = lForm.getId();
		String sPass = lForm.getPassword();
		// Any exception from check propagates, so nothing below runs and no session attribute is
		// set.
		Ticket ticket = pGateKeeper_.check(sDomain, sId, sPass);
		// 停止中の管理人はログインできない
		if (!ticket.isActive()) {
			pLogger_.log(ticket, "Login", "失敗：停止中");
			throw new AuthenticationException();
		}
		pLogger_.log(ticket, "Login", "成功");
		HelpInfo helpInfo = new HelpInfo();
		// Looked up by the submitted domain, which supplies the prefix and suffix shown in the
		// help pages.
		DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);
		helpInfo.pSPrefix = domainInfo.getPrefix();
		helpInfo.pSSuffix = domainInfo.getSuffix();
		if (ticket.isAdmin()) {
			helpInfo.pSSampleAddress = "";
		} else {
			// Non-admins get "@" plus their domain, for example "@example.org", as the sample
			// address. System admins get an empty one.
			helpInfo.pSSampleAddress = "@" + ticket.getDomain();
		}
		if (pBQuota_) {
			int[] nAmount = QuotaManager.setMailboxesUsed(pMailboxManager_.getMailboxList(domainInfo.getDomain()));
			QuotaManager.setDomainUsedString(domainInfo, nAmount); 
		}
		// The ticket is stored only after all the steps above succeed, so a failed login leaves
		// the session without one.
		session.setAttribute("ticket", ticket);
		session.setAttribute("domain_info", domainInfo);
		session.setAttribute("help_info", helpInfo);
		return mapping.findForward("admin_menu");
	}
}
