/*
 * Holds the login page's id, password and domain for LoginAction. The domain starts as "test"
 * until a submitted value replaces it.
 */
package com.galranix.MailAdmin;

import org.apache.struts.validator.ValidatorForm;

/**
 * 管理人ログイン時のログイン情報を保持するためのクラスです。
 */
public class LoginForm extends ValidatorForm {
	static final long serialVersionUID = 99L;
	private String pvSId;
	private String pvSPass;
	private String pvSDomain = "test";
	public void setId(String sId) {
		pvSId = sId;
	}
	public void setPassword(String sPass) {
		pvSPass = sPass;
	}
	public void setDomain(String sDomain) {
		pvSDomain = sDomain;
	}
	public String getId() {
		return pvSId;
	}
	public String getPassword() {
		return pvSPass;
	}
	public String getDomain() {
		return pvSDomain;
	}
}
