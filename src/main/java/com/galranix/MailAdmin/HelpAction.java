/*
 * Chooses a help page forward from the form's "help" field by appending "_help", so "domain" goes
 * to "domain_help".
 */
package com.galranix.MailAdmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * ヘルプを表示します。
 */
public class HelpAction extends Action {
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		DynaValidatorForm hForm = (DynaValidatorForm)form;
		String sHelp = hForm.getString("help");
		// An empty field falls back to the menu help, forwarding to "menu_help".
		if (sHelp.equals("")) {
			sHelp = "menu";
		}
		return mapping.findForward(sHelp + "_help");
	}
}
