/*
 * Shows recent administrator actions for one domain. It reads the domain and a period code from
 * the form, checks the session ticket, turns the code into a start time ending now, and stores the
 * Logger result as the "logs" session attribute before forwarding to "log".
 */
package com.galranix.MailAdmin;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * ログを表示します。
 */
public class LogAction extends DispatchAction {
	/** DomainManager クラスのオブジェクトを受け取っておきます。 */
	static DomainManager pDomainManager_ = null;
	/** Loggerの実装クラスのオブジェクトを受け取っておきます。 */
	static Logger pLogger_ = null;
	/**
	 * ログを表示します。
	 */
	public ActionForward showNow(ActionMapping mapping,
			   ActionForm form,
			   HttpServletRequest request,
			   HttpServletResponse response)
	throws Exception {
		DynaValidatorForm lForm = (DynaValidatorForm)form;
		String sDomain = lForm.getString("domain");
		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");
		if (ticket == null) {
			throw new SessionException();
		}
		// System admins may view any domain. Other admins may view only their own ticket's domain.
		if (!ticket.isActive() || !(ticket.isAdmin() || ticket.getDomain().equals(sDomain))) {
			throw new PermissionException();
		}
		String sFrom = lForm.getString("from");
		Date dateEnd = new Date();
		Date dateStart;
		if (sFrom.equals("d")) { // 一日前から
			// 86400000 ms is 24 × 60 × 60 × 1000, one day.
			dateStart = new Date(dateEnd.getTime() - 86400000);
		} else if (sFrom.equals("w")) { // 一週前から
			// Seven days is 604800000 ms, which still fits an int, whose maximum is 2147483647.
			dateStart = new Date(dateEnd.getTime() - (86400000*7));
		} else if (sFrom.equals("m")) { // 一月（30日）前から
			// Thirty days is 2592000000 ms, above the int maximum, so the constant is a long
			// literal.
			dateStart = new Date(dateEnd.getTime() - 2592000000L);
		} else if (sFrom.equals("a")) { // 全期間
			// Epoch zero as the start covers every stored entry.
			dateStart = new Date(0);
		} else { // 一時間前から
			// Any other code, including an empty one, means the last hour, 3600000 ms.
			dateStart = new Date(dateEnd.getTime() - 3600000);
		}
		session.setAttribute("logs",pLogger_.getLog(sDomain, dateStart, dateEnd));
		return mapping.findForward("log");
	}
}
