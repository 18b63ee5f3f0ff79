/*
 * Sets an administrator password for the ticket stored as target_ticket, either by creating that
 * admin or by changing an existing one's password. The caller must first place target_ticket in
 * the session: AdminMenuAction.changePassword stores the login ticket itself, and
 * AdminListAction.add stores a provisional ticket. The login ticket must be active and either be
 * an admin or share the domain of target_ticket.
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
 * パスワード編集アクションクラス
 * [機能]　管理者：パスワード設定
 * 　　　[パスワード変更]
 * [表示方法]パスワードで直接設定
 * [編集方法]パスワード入力
 */
public class ChangePasswordAction extends Action {

	static GateKeeper pGateKeeper_;
	static Logger pLogger_;

	/**
	 * アクションメソッド
	 *    パスワード設定
	 * [パスワード変更][管理者リスト・パスワード編集]
	 * [権限]　ドメイン管理者
	 * 　　　　自ドメイン管理者
	 */
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		DynaValidatorForm cPForm = (DynaValidatorForm)form;
		String sPass = cPForm.getString("password");

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket"); //情報取得
		Ticket ticketTarget = (Ticket)session.getAttribute("target_ticket");

		//チケットが不明
		if(ticket == null || ticketTarget == null) {
			throw new SessionException();
		}

		/**
		 * 権限チェック
		 */

		if(!ticket.isActive() || (!ticket.isAdmin()
				&& !ticket.getDomain().equals(ticketTarget.getDomain()))) {
			throw new PermissionException();
		}

		/**
		 * パスワードが選択「Cancel」した場合は処理しない
		 */
		if(!isCancelled(request)) {

			/**
			 * 仮のチケットの場合は管理者を追加，
			 * それ以外は管理者のパスワードを変更
			 */

			if(ticketTarget.isGhost()) { //仮想判定

				// The provisional ticket from AdminListAction.add becomes a real admin here, and
				// the admins list is refreshed so the list page shows it.
				pGateKeeper_.addAdmin(ticketTarget.getId(), //IDをセット
						ticketTarget.getDomain(), //ドメインの指定
						sPass); //パスワードのセット

				pLogger_.log(ticket, "add Admin",
						ticketTarget.getId() + "@" + ticketTarget.getDomain());


				session.setAttribute("admins",
						pGateKeeper_.getAdminList(ticketTarget.getDomain()));

			} else {

				//管理者のパスワードの変更
				pGateKeeper_.changePassword(ticketTarget.getId(),
						ticketTarget.getDomain(), //ドメインの指定
						sPass); //パスワードのセット

				pLogger_.log(ticket, "change Password",
						ticketTarget.getId() + "@" + ticketTarget.getDomain());
			}
		}

		// This runs whether or not the form was cancelled, so no target_ticket, provisional or
		// real, is left for a later request.
		session.removeAttribute("target_ticket"); //仮のチケットを削除

		/**
		 * ログインユーザー自身のパスワード変更の場合はメニューへ戻る
		 */
		if(ticket.equals(ticketTarget)) {
			// equals holds at least when target_ticket is the login ticket object itself, which is
			// what AdminMenuAction.changePassword stores, so a user who changed their own password
			// returns to the menu.
			return mapping.findForward("admin_menu"); //すぐにメニューを表示
		}

		return mapping.findForward("admin_list"); //管理者リストを表示
	}
}
