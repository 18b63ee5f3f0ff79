/*
 * Struts dispatch actions that list, add and delete the administrator IDs of one domain, keeping
 * the result in session attributes for the admin_list page. Each method takes the domain and ID
 * from the form and works through the static GateKeeper and Logger, which must be set before any
 * request arrives. in and delete let a request through only when the ticket is active and either
 * is an admin or belongs to the requested domain. add does not write to GateKeeper itself: it
 * stores a provisional ticket as target_ticket and forwards to change_password, where the admin is
 * created once a password is entered.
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

/**
 * 管理者リストアクションクラス
 * [機能]管理者リストを提供する
 * [表示方法]リストで表示
 * [編集方法]追加・パスワード編集・削除
 * [権限]自ドメイン者のみ
 */
public class AdminListAction extends DispatchAction {

	static GateKeeper pGateKeeper_;
	static DomainManager pDomainManager_;
	static Logger pLogger_;

	/**
	 * アクションメソッド
	 *     メニュー　→　管理者リスト操作
	 * [管理者リスト編集][管理者リスト追加，パスワード編集][管理者リスト削除]
	 * @return *ActionForward
	 * @see DispatchAction
	 */
	public ActionForward in(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		DynaValidatorForm aLForm = (DynaValidatorForm)form;
		String sDomain = aLForm.getString("domain");

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");

		if(ticket == null) {
			throw new SessionException();
		}

		/**
		 * 権限チェック
		 * 　　[ドメイン管理者][自ドメイン管理者]
		 */

		if(!ticket.isActive() || (!ticket.isAdmin() && !ticket.getDomain().equals(sDomain))) {
			throw new PermissionException();
		}

		// A ticket that carries only the requested domain is stored as null_admin next to the
		// admins list.
		Ticket ticketNull = new Ticket();
		ticketNull.pSDomain = sDomain;
		session.setAttribute("null_admin", ticketNull);
		session.setAttribute("admins", pGateKeeper_.getAdminList(sDomain));

		return mapping.findForward("admin_list");
	}

	/**
	 * アクションメソッド
	 *     管理者追加
	 * [編集方法]新規　：仮の管理者チケットを作成してパスワード設定へ
	 * @return *ActionForward
	 * @see DispatchAction
	 */
	public ActionForward add(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		HttpSession session = request.getSession();

		DynaValidatorForm aLForm = (DynaValidatorForm)form;
		String sId = aLForm.getString("id");
		String sDomain = aLForm.getString("domain");

		/**
		 * 重複チェック
		 */

		if(pGateKeeper_.Exists(sId, sDomain)) {
			// On a duplicate ID the errors.conflict message is saved and the list page is shown
			// again, while the session admins list stays as it was.
			ActionMessages aMessages = new ActionMessages();
			aMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errors.conflict", "管理者ID"));
			saveErrors(request, aMessages);

			return mapping.findForward("admin_list");
		}

		// pBIsGhost marks this ticket as provisional, and ChangePasswordAction checks isGhost() to
		// call addAdmin instead of changePassword.
		Ticket ticketTarget = new Ticket();
		ticketTarget.pSId = sId;
		ticketTarget.pSDomain = sDomain;
		ticketTarget.pBIsGhost = true;

		session.setAttribute("target_ticket", ticketTarget);

		return mapping.findForward("change_password");
	}

	/**
	 * アクションメソッド
	 *     管理者ID削除
	 * [管理者リスト編集][編集方法]既存の管理者IDを削除
	 * [権限]自ドメイン者のみ
	 * @return *ActionForward
	 * @see DispatchAction
	 */
	public ActionForward delete(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");

		DynaValidatorForm aLForm = (DynaValidatorForm)form;
		String sId = aLForm.getString("id");
		String sDomain = aLForm.getString("domain");

		if(ticket == null) {
			throw new SessionException();
		}

		/**
		 * 権限チェック
		 * 　　[ドメイン管理者][自ドメイン管理者]
		 */

		if(!ticket.isActive() || (!ticket.isAdmin() && !ticket.getDomain().equals(sDomain))) {
			throw new PermissionException();
		}

		pGateKeeper_.removeAdmin(sId, sDomain);
		pLogger_.log(ticket, "Delete Admin", sId + "@" + sDomain);
		// The list is fetched again after removal so the page no longer shows the deleted ID.
		session.setAttribute("admins", pGateKeeper_.getAdminList(sDomain));

		return mapping.findForward("admin_list");
	}
}
