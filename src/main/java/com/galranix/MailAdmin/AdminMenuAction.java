/*
 * Struts dispatch actions behind the administrator menu: showing a domain's details, starting a
 * password change, and updating a domain's description and quota. in and updateDomain require a
 * session ticket that is active and either is an admin or belongs to the requested domain. They
 * then load DomainInfo through the static DomainManager and leave it in the session as
 * domain_info. When the static pBQuota_ flag is on, both pass the domain's mailbox list through
 * QuotaManager before storing the DomainInfo. changePassword only points target_ticket at the
 * login ticket, so ChangePasswordAction then edits the user's own password.
 */
package com.galranix.MailAdmin;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * 管理者メニューアクションクラス
 * [機能]管理者メニューを提供する
 * [権限]自ドメイン者のみ
 */
public class AdminMenuAction extends DispatchAction {

	static GateKeeper pGateKeeper_;
	static DomainManager pDomainManager_;
	static MailboxManager pMailboxManager_;
	static boolean pBQuota_;

	/**
	 * バリデータ
	 */
	private Pattern pvPattern = Pattern.compile("\\d{1,9}");

	/**
	 * アクションメソッド
	 *     ログイン直後　→　メニュー
	 * [ドメイン情報][メールボックス情報]
	 * @return *ActionForward
	 * @see DispatchAction
	 */
	public ActionForward in(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		DynaValidatorForm aMForm = (DynaValidatorForm)form;
		String sDomain = aMForm.getString("domain");

		/**
		 * チケットチェック
		 */

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");

		if (ticket == null) {
			throw new SessionException();
		}

		/**
		 * 権限チェック
		 */

		if (!ticket.isActive() ||
				(!ticket.isAdmin() && !ticket.getDomain().equals(sDomain))) {
			throw new PermissionException();
		}

		/**
		 * ドメイン情報，ヘルプ情報をセッション属性に設定
		 */

		HelpInfo helpInfo = new HelpInfo();
		DomainInfo domainInfo = null;
		// An empty domain reuses the DomainInfo already in the session from an earlier request
		// instead of reloading it.
		if (sDomain.equals("")) {
			domainInfo = (DomainInfo)session.getAttribute("domain_info");
		} else {
			domainInfo = pDomainManager_.getDomainInfo(sDomain);
		}
		helpInfo.pSPrefix = domainInfo.getPrefix();
		helpInfo.pSSuffix = domainInfo.getSuffix();

		if (domainInfo.isAdmin()) {
			//管理者ドメイン
			helpInfo.pSSampleAddress = "";
		} else {
			// For an admin domain the sample address stays empty; otherwise it is "@" plus the
			// domain, e.g. "@example.org".
			helpInfo.pSSampleAddress = "@" + domainInfo.getDomain();
		}

		//ドメイン容量制限モードの場合
		if(pBQuota_) {
			// setMailboxesUsed returns an int array that setDomainUsedString then applies to
			// domainInfo, so this happens before domainInfo goes into the session.
			int[] nAmount = QuotaManager
					.setMailboxesUsed(pMailboxManager_.getMailboxList(domainInfo.getDomain()));
			QuotaManager.setDomainUsedString(domainInfo, nAmount);
		}
		session.setAttribute("domain_info", domainInfo);
		session.setAttribute("help_info", helpInfo);

		return mapping.findForward("admin_menu");
	}

	/**
	 * アクションメソッド
	 *     メニュー　→　パスワード変更
	 * @see DispatchAction
	 */
	public ActionForward changePassword(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");
		session.setAttribute("target_ticket", ticket);

		return mapping.findForward("change_password");
	}

	/**
	 * アクションメソッド
	 *     ドメイン情報変更
	 * @see DispatchAction
	 */
	public ActionForward updateDomain(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		DynaValidatorForm aMForm = (DynaValidatorForm)form;
		String sDomain = aMForm.getString("domain");

		String sDescription = aMForm.getString("description");
		String sQuota = aMForm.getString("quotaString");

		//数値（9桁まで）以外は無制限（-1）
		int nQuota = -1;
		// pvPattern accepts one to nine digits, at most 999,999,999, so parseInt cannot overflow
		// an int. For example, "1024" gives 1024, while "-5", "abc" or the ten-digit "1234567890"
		// leave -1.
		if (pvPattern.matcher(sQuota).matches()) {
			nQuota = Integer.parseInt(sQuota);
		}

		/**
		 * 権限チェック
		 */

		HttpSession session = request.getSession();
		Ticket ticket = (Ticket)session.getAttribute("ticket");

		if(ticket == null) {
			throw new SessionException();
		}

		if(!ticket.isActive() ||
				(!ticket.isAdmin() && !ticket.getDomain().equals(sDomain))) {
			throw new PermissionException();
		}

		/**
		 * ドメイン情報更新
		 */

		pDomainManager_.updateDomain(sDomain, sDescription, nQuota);
		// The DomainInfo is reloaded after the update so domain_info shows the stored description
		// and quota.
		DomainInfo domainInfo = pDomainManager_.getDomainInfo(sDomain);

		/**
		 * ドメイン容量制限モードの場合，容量情報設定
		 */

		if(pBQuota_) {
			int[] nAmount = QuotaManager.setMailboxesUsed(pMailboxManager_.getMailboxList(sDomain));
			QuotaManager.setDomainUsedString(domainInfo, nAmount);
		}
		session.setAttribute("domain_info", domainInfo);

		return mapping.findForward("admin_menu");
	}
}
