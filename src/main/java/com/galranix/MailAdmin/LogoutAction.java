/*
 * Logs the logout against the session's ticket and passes the submitted domain to the login view
 * as a request attribute. It then removes the ticket so that later actions raise SessionException.
 * Other session attributes such as domain_info stay in place.
 */
package com.galranix.MailAdmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * 管理者メニューから、ログアウトしたときに対応します。
 */
public class LogoutAction extends Action {
	static Logger pLogger_ = null;
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		DynaValidatorForm lForm = (DynaValidatorForm)form;
		String sDomain = lForm.getString("domain");
		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");
		pLogger_.log(ticket, "Logout", "成功");
		request.setAttribute("domain", sDomain);
		session.removeAttribute("ticket");
		return mapping.findForward("login");
	}
}
