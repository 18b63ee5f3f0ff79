/*
 * Drives the deployed web app on one shared embedded server and checks the seeded startup data,
 * login and logout, refused logins, help pages and the domain settings form on the admin menu.
 * Each test opens its own cookie session through a Browser from the class rule, posts forms and
 * checks the returned HTML. The static query and update helpers then read or change the test
 * database directly to confirm what was stored.
 */
package com.galranix.MailAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

/** 起動（初期データ）、ログイン・ログアウト、ヘルプ、メニューとドメイン設定 */
public class LoginMenuTest {

	/**
	 * One server and one freshly created set of tables serve every test in the class, so rows
	 * changed by one test are seen by the next; the refusal test therefore restores the admin it
	 * deactivates.
	 */
	@ClassRule
	public static WebApp app = new WebApp();

	@Test
	public void startSeedsAdminDomainAdminCyrusAndAliases() throws Exception {
		// query returns only the first column of the first row, so each check reads one seeded
		// value.
		assertEquals("管理者", WebApp.query("select description from domains where domain = 'admin'"));
		assertEquals("1", WebApp.query("select active from admins where id = 'mailadmin' and domain = 'admin'"));
		assertEquals("admin", WebApp.query("select domain from mailboxes where id = 'cyrus'"));
		assertEquals("root", WebApp.query("select destination from aliases where user = 'postmaster'"));
		// 空白で始まる継続行は前の行につながる
		assertEquals("mailadmin,cyrus", WebApp.query("select destination from aliases where user = 'root'"));
	}

	@Test
	public void loginShowsMenuAndLogoutRefillsDomain() throws Exception {
		WebApp.Browser browser = app.browser();
		assertTrue(browser.get("").contains("name=\"password\""));
		// A fresh browser has no session cookie; the login response sets one, and later requests
		// on this browser reuse it.
		String sMenu = browser.post("login.do", "domain", "admin", "id", "mailadmin", "password", "mailadmin");
		assertTrue(sMenu.contains("管理メニュー"));
		assertTrue(sMenu.contains("domainList.do?method=in"));
		assertTrue(sMenu.contains("mailboxList.do?method=in&amp;domain=admin"));
		assertEquals("成功", WebApp.query("select data from log where action = 'Login' and admin = 'mailadmin'"));

		// After logout the login page comes back with the domain field filled in, and the same
		// cookie no longer reaches the menu.
		String sLogin = browser.get("logout.do?domain=admin");
		assertTrue(sLogin.contains("name=\"domain\" value=\"admin\""));
		assertTrue(browser.get("adminMenu.do?method=in&domain=admin").contains("セッションが切れています"));
	}

	@Test
	public void loginRefusals() throws Exception {
		String sPage = app.browser().post("login.do", "domain", "admin", "id", "mailadmin", "password", "wrong");
		assertTrue(sPage.contains("ログインできません"));
		assertTrue(sPage.contains("name=\"domain\" value=\"admin\""));
		// An unknown id with an empty password is refused in the same way as a wrong password.
		assertTrue(app.browser().post("login.do", "domain", "admin", "id", "nobody", "password", "")
				.contains("ログインできません"));

		// 停止中の管理者はログインできず、失敗が記録される
		WebApp.update("update admins set active = false where id = 'mailadmin'");
		// The finally block reactivates the shared admin even when an assertion fails, because
		// later tests log in with it.
		try {
			assertTrue(app.browser().post("login.do", "domain", "admin", "id", "mailadmin", "password", "mailadmin")
					.contains("ログインできません"));
			assertEquals("1", WebApp.query("select count(*) from log where data = '失敗：停止中'"));
		} finally {
			WebApp.update("update admins set active = true where id = 'mailadmin'");
		}
	}

	@Test
	public void helpPages() throws Exception {
		WebApp.Browser browser = app.login("admin", "mailadmin", "mailadmin");
		// An empty help key shows the same menu help page as the explicit menu key.
		assertTrue(browser.get("help.do?help=").contains("ヘルプ：管理メニュー"));
		assertTrue(browser.get("help.do?help=menu").contains("ヘルプ：管理メニュー"));
	}

	@Test
	public void updateDomainSettings() throws Exception {
		WebApp.Browser browser = app.login("admin", "mailadmin", "mailadmin");
		String sMenu = browser.post("adminMenu.do", "method", "updateDomain", "domain", "admin",
				"description", "システム管理", "quotaString", "5000");
		assertTrue(sMenu.contains("<td>システム管理</td>"));
		assertTrue(sMenu.contains("<td>5000</td>"));
		assertEquals("5000", WebApp.query("select quota from domains where domain = 'admin'"));
		// 数字以外は無制限
		browser.post("adminMenu.do", "method", "updateDomain", "domain", "admin", "description", "管理者", "quotaString", "");
		// The empty quota string is stored as -1, and the menu no longer shows the earlier 5000.
		assertEquals("-1", WebApp.query("select quota from domains where domain = 'admin'"));
		assertFalse(browser.get("adminMenu.do?method=in&domain=admin").contains("5000"));
	}
}
