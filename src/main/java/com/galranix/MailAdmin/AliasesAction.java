/*
 * Struts dispatch actions that show, add, change and remove mail aliases through the static
 * AliasesManager, logging each change through the static Logger. Every method first requires a
 * session ticket that is active and is an admin; belonging to a domain is not enough, unlike the
 * per-domain actions. After a change, the whole alias list is read again and stored as the aliases
 * session attribute. Each path forwards to the aliases page, so the page renders the list as it
 * stands after the request.
 */
package com.galranix.MailAdmin;

import java.util.List;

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
 * エイリアス編集アクションクラス
 * [機能]エイリアス設定を提供する
 * [表示方法]リストで表示
 * [編集方法]追加・編集・削除
 * [権限]ドメイン管理者のみ
 */
public class AliasesAction extends DispatchAction {

	static AliasesManager pAliasesManager_;
	static Logger pLogger_;

	/**
	 * アクションメソッド
	 *     メニュー　→　エイリアス編集
	 * [エイリアス編集]
	 * @return *ActionForward
	 * @see DispatchAction
	 */
	public ActionForward in(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");

		if(ticket == null) {
			throw new SessionException();
		}

		/**
		 * 権限チェック
		 * [ドメイン管理者]
		 */

		if(!ticket.isActive() || !ticket.isAdmin()) {
			throw new PermissionException();
		}

		List<AliasInfo> lAliases = pAliasesManager_.getAliasList();
		session.setAttribute("aliases", lAliases);

		return mapping.findForward("aliases");
	}

	/**
	 * アクションメソッド
	 * エイリアス追加
	 */
	public ActionForward add(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");

		if(ticket == null) {
			throw new SessionException();
		}

		if(!ticket.isActive() || !ticket.isAdmin()) {
			throw new PermissionException();
		}

		DynaValidatorForm aForm = (DynaValidatorForm)form;
		String sUser = aForm.getString("user");
		String sDestination = aForm.getString("destination");

		/**
		 * IDが重複しないかのチェック
		 */
		if(pAliasesManager_.Exists(sUser)) {
			// Reaching here means the user already has an alias: the add is refused with
			// errors.conflict, and the session list is left unchanged.
			ActionMessages aMessages = new ActionMessages();
			aMessages.add(ActionMessages.GLOBAL_MESSAGE,
					new ActionMessage("errors.conflict", "ユーザ"));
			saveErrors(request, aMessages);

			return mapping.findForward("aliases");
		}

		// The log entry is written only after addAlias returns, so an exception from addAlias
		// leaves no log line.
		pAliasesManager_.addAlias(sUser, sDestination);
		pLogger_.log(ticket, "add Alias", sUser);

		List<AliasInfo> lAliases = pAliasesManager_.getAliasList();
		session.setAttribute("aliases", lAliases);

		return mapping.findForward("aliases");
	}

	/**
	 * アクションメソッド
	 * エイリアス変更
	 */
	public ActionForward update(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");

		if(ticket == null) {
			throw new SessionException();
		}

		/**
		 * 権限チェック
		 * [ドメイン管理者]
		 */

		if(!ticket.isActive() || !ticket.isAdmin()) {
			throw new PermissionException();
		}

		// The destination string is passed as entered; AliasesManager documents it as
		// comma-separated addresses, e.g. "a@x,b@y".
		DynaValidatorForm aForm = (DynaValidatorForm)form;
		String sUser = aForm.getString("user");
		String sDestination = aForm.getString("destination");

		/**
		 * エイリアスをセット
		 */
		pAliasesManager_.updateAlias(sUser, sDestination);
		pLogger_.log(ticket, "update Alias", sUser);

		List<AliasInfo> lAliases = pAliasesManager_.getAliasList();
		session.setAttribute("aliases", lAliases);

		return mapping.findForward("aliases");
	}

	/**
	 * アクションメソッド
	 * エイリアス削除
	 */
	public ActionForward delete(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");

		if(ticket == null) {
			throw new SessionException();
		}

		/**
		 * 権限チェック
		 * [ドメイン管理者]
		 */

		if(!ticket.isActive() || !ticket.isAdmin()) {
			throw new PermissionException();
		}

		DynaValidatorForm aForm = (DynaValidatorForm)form;
		String sUser = aForm.getString("user");

		// Removal needs only the user from the form; the destination field is not read.
		pAliasesManager_.removeAlias(sUser);
		pLogger_.log(ticket, "remove Alias", sUser);

		// Reading the list back from the manager, instead of editing the session list, keeps the
		// page in step with what the manager stores.
		List<AliasInfo> lAliases = pAliasesManager_.getAliasList();
		session.setAttribute("aliases", lAliases);

		return mapping.findForward("aliases");
	}
}
