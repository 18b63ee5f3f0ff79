/*
 * Exercises the management screens end to end against one shared server: password changes, admin
 * accounts, domains, mailboxes, addresses, aliases, the log, help pages and the handling of
 * database failures. Most tests log in as the system admin and build a fresh domain with its own
 * admin through domainAdmin, then act as that domain admin. Each test uses different domain names,
 * so tests do not collide on the shared tables. Results are checked both in the returned HTML and
 * with direct database queries. The failure test renames tables or columns around a step and
 * restores them in a finally block.
 */
package com.galranix.MailAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

/** 管理画面：パスワード、管理者、ドメイン、メールボックス、メールアドレス、エイリアス、ログ */
public class ManagementTest {

	/**
	 * Shared by all tests in the class; the domain names differ per test, so their rows do not
	 * overlap.
	 */
	@ClassRule
	public static WebApp app = new WebApp();

	/** システム管理者でドメインを作り、その管理者を追加してログインする */
	private static WebApp.Browser domainAdmin(WebApp.Browser sys, String sDomain, String sPrefix) throws Exception {
		// The order matters: the domain is added, its admin list is opened, the admin boss is
		// added, and only then is the password set. The change-password post carries no id, so the
		// tests expect it to apply to the admin that was just added. Suffix and quota are sent
		// empty.
		sys.post("domainList.do", "method", "add", "domain", sDomain, "description", "テスト", "prefix", sPrefix,
				"suffix", "", "quota", "");
		sys.get("adminList.do?method=in&domain=" + sDomain);
		sys.post("adminList.do", "method", "add", "domain", sDomain, "id", "boss");
		sys.post("changePassword.do", "password", "secret");
		return app.login(sDomain, "boss", "secret");
	}

	@Test
	public void changeOwnPasswordAndCancel() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		WebApp.Browser admin = domainAdmin(sys, "pw.example", "");
		// The change-password screen names the logged-in admin as id@domain.
		assertTrue(admin.get("adminMenu.do?method=changePassword").contains("boss@pw.example"));
		assertTrue(admin.post("changePassword.do", "password", "other").contains("管理メニュー"));
		assertTrue(app.login("pw.example", "boss", "other").get("adminMenu.do?method=in&domain=pw.example")
				.contains("管理メニュー"));

		admin.get("adminMenu.do?method=changePassword");
		// With the Struts cancel field present the password stays unchanged, so a login with the
		// cancelled value creates no session and the menu reports an expired session.
		admin.post("changePassword.do", "password", "cancelled", "org.apache.struts.taglib.html.CANCEL", "キャンセル");
		assertTrue(app.login("pw.example", "boss", "cancelled").get("adminMenu.do?method=in&domain=pw.example")
				.contains("セッションが切れています"));
	}

	@Test
	public void adminListAddConflictDelete() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		WebApp.Browser admin = domainAdmin(sys, "adm.example", "");
		admin.get("adminList.do?method=in&domain=adm.example");
		// The second admin is added by the domain admin itself, and the page lists it as
		// id@domain.
		String sPage = admin.post("adminList.do", "method", "add", "domain", "adm.example", "id", "second");
		assertTrue(sPage.contains("second@adm.example"));
		// As in domainAdmin, the password post right after an add goes to the newly added admin
		// and returns to the admin list.
		assertTrue(admin.post("changePassword.do", "password", "pw2").contains("<td>second</td>"));
		assertTrue(admin.post("adminList.do", "method", "add", "domain", "adm.example", "id", "second")
				.contains("その管理者IDは既に登録されています。"));
		assertFalse(admin.post("adminList.do", "method", "delete", "domain", "adm.example", "id", "second")
				.contains("<td>second</td>"));
		// Only boss remains after the delete.
		assertEquals("1", WebApp.query("select count(*) from admins where domain = 'adm.example'"));
		// 他ドメインの管理者一覧は権限なし
		assertTrue(admin.get("adminList.do?method=in&domain=admin").contains("権限がありません"));
		// 管理ドメイン以外では空のパスワードでログインできない
		admin.post("adminList.do", "method", "add", "domain", "adm.example", "id", "empty");
		admin.post("changePassword.do", "password", "");
		assertTrue(app.browser().post("login.do", "domain", "adm.example", "id", "empty", "password", "")
				.contains("ログインできません"));
	}

	@Test
	public void domainListAddFlipAndDeleteRefusals() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		WebApp.Browser admin = domainAdmin(sys, "dom.example", "d_");
		// A domain admin is refused the domain list, which only the system admin may open.
		assertTrue(admin.get("domainList.do?method=in").contains("権限がありません"));
		assertTrue(sys.post("domainList.do", "method", "add", "domain", "dom.example", "description", "x",
				"prefix", "", "suffix", "", "quota", "").contains("そのドメインは既に登録されています。"));

		// changeActive false marks the domain as stopped (停止中) and stores 0 in active.
		String sPage = sys.post("domainList.do", "method", "changeActive", "domain", "dom.example", "active", "false");
		assertTrue(sPage.contains("停止中"));
		assertEquals("0", WebApp.query("select active from domains where domain = 'dom.example'"));
		// 管理ドメインは停止しない
		sys.post("domainList.do", "method", "changeActive", "domain", "admin", "active", "false");
		assertEquals("1", WebApp.query("select active from domains where domain = 'admin'"));

		admin.post("mailboxList.do", "method", "add", "domain", "dom.example", "id", "a", "password", "p",
				"name", "A", "quotableString", "");
		admin.post("virtualMapList.do", "method", "delete", "domain", "dom.example", "address", "a@dom.example");
		admin.post("virtualMapList.do", "method", "add", "domain", "dom.example", "address", "info", "name", "",
				"id", "", "id_address", "someone@elsewhere");
		// Domain deletion is refused while admins, then mailboxes, then addresses remain, checked
		// in that order, so each refusal message appears only after the earlier kind is gone.
		assertTrue(sys.post("domainList.do", "method", "delete", "domain", "dom.example")
				.contains("管理者が残っているため"));
		sys.post("adminList.do", "method", "delete", "domain", "dom.example", "id", "boss");
		assertTrue(sys.post("domainList.do", "method", "delete", "domain", "dom.example")
				.contains("メールボックスが残っているため"));
		// Mailboxes are deleted by their full id, which carries the domain prefix d_.
		sys.post("mailboxList.do", "method", "delete", "id", "d_a");
		assertTrue(sys.post("domainList.do", "method", "delete", "domain", "dom.example")
				.contains("メールアドレスが残っているため"));
		sys.post("virtualMapList.do", "method", "delete", "domain", "dom.example", "address", "info@dom.example");
		// Once the domain is empty it leaves both the list and the domains table.
		assertFalse(sys.post("domainList.do", "method", "delete", "domain", "dom.example").contains("dom.example"));
		assertNull(WebApp.query("select domain from domains where domain = 'dom.example'"));
	}

	@Test
	public void mailboxesAddUpdateQuotaFlipDelete() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		WebApp.Browser admin = domainAdmin(sys, "box.example", "bx_");
		String sPage = admin.post("mailboxList.do", "method", "add", "domain", "box.example", "id", "taro",
				"password", "pw", "name", "太郎", "quotableString", "無制限");
		assertTrue(sPage.contains("<td>bx_taro</td>"));
		assertEquals("-1", WebApp.query("select quota from mailboxes where id = 'bx_taro'"));
		assertEquals("bx_taro", WebApp.query("select mailboxes from virtualmap where address = 'taro@box.example'"));
		// The same short id in the same domain is refused as a duplicate.
		assertTrue(admin.post("mailboxList.do", "method", "add", "domain", "box.example", "id", "taro",
				"password", "pw", "name", "", "quotableString", "").contains("そのユーザIDは既に登録されています。"));

		admin.post("mailboxList.do", "method", "update", "id", "bx_taro", "password", "new", "name", "たろう");
		assertEquals("new たろう", WebApp.query("select concat(password, ' ', name) from mailboxes where id = 'bx_taro'"));
		// setQuota trims the surrounding spaces and stores 300, and the next check shows that
		// password and name stay as set by update.
		assertTrue(admin.post("mailboxList.do", "method", "setQuota", "id", "bx_taro", "quotaString", " 300 ")
				.contains("value=\"300\""));
		assertEquals("300", WebApp.query("select quota from mailboxes where id = 'bx_taro'"));
		assertEquals("new たろう", WebApp.query("select concat(password, ' ', name) from mailboxes where id = 'bx_taro'"));
		assertTrue(admin.post("mailboxList.do", "method", "changeActive", "id", "bx_taro", "active", "false")
				.contains("停止中"));
		assertEquals("0", WebApp.query("select active from mailboxes where id = 'bx_taro'"));
		// 他ドメインのメールボックスは権限なし
		assertTrue(admin.get("mailboxList.do?method=in&domain=admin").contains("権限がありません"));
		// cyrus belongs to the admin domain, so this domain admin may not delete it.
		assertTrue(admin.post("mailboxList.do", "method", "delete", "id", "cyrus").contains("権限がありません"));

		// 削除するとアドレスの配送先からも外れる（残りがなければアドレスも消える）
		admin.post("mailboxList.do", "method", "add", "domain", "box.example", "id", "jiro", "password", "pw",
				"name", "", "quotableString", "");
		// bx_jiro becomes a second delivery target of the address, so deleting bx_taro leaves the
		// address delivering to bx_jiro alone.
		admin.post("virtualMapList.do", "method", "addMailbox", "address", "taro@box.example", "id", "bx_jiro",
				"id_address", "");
		assertFalse(admin.post("mailboxList.do", "method", "delete", "id", "bx_taro").contains("bx_taro"));
		// A second delete of the removed mailbox is refused as unauthorized rather than silently
		// ignored.
		assertTrue(admin.post("mailboxList.do", "method", "delete", "id", "bx_taro").contains("権限がありません"));
		assertEquals("bx_jiro", WebApp.query("select mailboxes from virtualmap where address = 'taro@box.example'"));
		admin.post("mailboxList.do", "method", "delete", "id", "bx_jiro");
		// Deleting the last target also removes its address, so the domain has no addresses left.
		assertNull(WebApp.query("select address from virtualmap where domain = 'box.example'"));
	}

	@Test
	public void addressesAddConflictMailboxesFlipDelete() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		WebApp.Browser admin = domainAdmin(sys, "map.example", "");
		admin.post("mailboxList.do", "method", "add", "domain", "map.example", "id", "hanako", "password", "pw",
				"name", "", "quotableString", "");
		// The local part info gets @map.example appended, and the mailbox and the outside address
		// are joined with a comma and no space.
		String sPage = admin.post("virtualMapList.do", "method", "add", "domain", "map.example", "address", "info",
				"name", "窓口", "id", "hanako", "id_address", "help@elsewhere");
		assertTrue(sPage.contains("<td>info@map.example</td>"));
		assertEquals("hanako,help@elsewhere", WebApp.query("select mailboxes from virtualmap where address = 'info@map.example'"));
		// 既にあるアドレスは、ドメインを付けた形で重複と判定される
		assertTrue(admin.post("virtualMapList.do", "method", "add", "domain", "map.example", "address", "info",
				"name", "", "id", "hanako", "id_address", "").contains("そのメールアドレスは既に登録されています。"));
		// The refused duplicate writes no second log entry for the address.
		assertEquals("1", WebApp.query("select count(*) from log where action = 'add Address' and data = 'info@map.example'"));

		// Targets added later are joined with a comma and a space. After help@elsewhere is removed
		// the list therefore reads "hanako, more@elsewhere".
		admin.post("virtualMapList.do", "method", "addMailbox", "address", "info@map.example", "id", "",
				"id_address", "more@elsewhere");
		admin.post("virtualMapList.do", "method", "deleteMailbox", "domain", "map.example", "address",
				"info@map.example", "id", "help@elsewhere");
		assertEquals("hanako, more@elsewhere", WebApp.query("select mailboxes from virtualmap where address = 'info@map.example'"));
		admin.post("virtualMapList.do", "method", "changeActive", "address", "info@map.example", "active", "false");
		assertEquals("0", WebApp.query("select active from virtualmap where address = 'info@map.example'"));
		// root is not an address of this domain, so the change is refused.
		assertTrue(admin.post("virtualMapList.do", "method", "changeActive", "address", "root", "active", "false")
				.contains("権限がありません"));
		assertFalse(admin.post("virtualMapList.do", "method", "delete", "domain", "map.example", "address",
				"info@map.example").contains("info@map.example"));
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so steps can call the throwing Browser
	 * methods.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** 表や列の名前を一時的に変えて、データベースの失敗を起こす */
	private static void broken(String sBreak, String sRepair, Step step) throws Exception {
		// The break runs before the try, so if it fails neither the step nor the repair runs. The
		// repair in finally runs even when the step's assertion fails, which keeps the shared
		// schema intact for later tests.
		WebApp.update(sBreak);
		try {
			step.run();
		} finally {
			WebApp.update(sRepair);
		}
	}

	private static void withoutTable(String sTable, Step step) throws Exception {
		// The table is renamed to a name ending in _off for the step and renamed back afterwards.
		broken("rename table " + sTable + " to " + sTable + "_off", "rename table " + sTable + "_off to " + sTable, step);
	}

	private static String connections() throws Exception {
		// Counts server connections held by user mailadmin. This query's own connection is
		// included each time, so counts taken at different moments stay comparable.
		return WebApp.query("select count(*) from information_schema.processlist where user = 'mailadmin'");
	}

	@Test
	public void databaseFailuresAreNotSuccessesAndReleaseConnections() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		WebApp.Browser admin = domainAdmin(sys, "fail.example", "");
		admin.post("mailboxList.do", "method", "add", "domain", "fail.example", "id", "a", "password", "p",
				"name", "", "quotableString", "");
		admin.post("virtualMapList.do", "method", "addMailbox", "address", "a@fail.example", "id", "",
				"id_address", "b@elsewhere");
		// Baseline taken after setup; every failing request below must leave the connection count
		// back at this value.
		String sConnections = connections();

		admin.get("adminMenu.do?method=changePassword");
		// With the admins table gone, the password change cannot be written and the response is
		// the login refusal page.
		withoutTable("admins", () -> assertTrue(admin.post("changePassword.do", "password", "lost")
				.contains("ログインできません")));
		// 読めなかったアドレスの配送先は書き換えも削除もしない
		broken("alter table virtualmap change name name_off varchar(255)",
				"alter table virtualmap change name_off name varchar(255)", () -> {
			admin.post("virtualMapList.do", "method", "addMailbox", "address", "a@fail.example", "id", "",
					"id_address", "c@elsewhere");
			admin.post("virtualMapList.do", "method", "deleteMailbox", "domain", "fail.example",
					"address", "a@fail.example", "id", "a");
		});
		// Neither adding c@elsewhere nor removing a took effect, so the list is still the one set
		// up: "a, b@elsewhere".
		assertEquals("a, b@elsewhere", WebApp.query("select mailboxes from virtualmap where address = 'a@fail.example'"));

		// These failing adds assert nothing about the page; they only need to run a request while
		// the table is missing so the connection check below covers them.
		withoutTable("domains", () -> sys.post("domainList.do", "method", "add", "domain", "gone.example",
				"description", "", "prefix", "", "suffix", "", "quota", ""));
		withoutTable("mailboxes", () -> admin.post("mailboxList.do", "method", "add", "domain", "fail.example",
				"id", "gone", "password", "p", "name", "", "quotableString", ""));
		withoutTable("virtualmap", () -> admin.post("virtualMapList.do", "method", "add", "domain", "fail.example",
				"address", "gone", "name", "", "id", "a", "id_address", ""));
		withoutTable("aliases", () -> sys.post("aliases.do", "method", "add", "user", "gone", "destination", "x"));
		// Polls up to 20 times at 100 ms, about two seconds, for the count to return to the
		// baseline before the final check.
		for (int i = 0; i < 20 && !connections().equals(sConnections); i++) Thread.sleep(100);
		assertEquals(sConnections, connections());
	}

	@Test
	public void aliasesAddConflictUpdateDelete() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		// The seeded alias postmaster is listed for the system admin.
		assertTrue(sys.get("aliases.do?method=in").contains("<td>postmaster</td>"));
		// The destination is stored exactly as typed, including the space after the comma.
		sys.post("aliases.do", "method", "add", "user", "sales", "destination", "a@example, b@example");
		assertEquals("a@example, b@example", WebApp.query("select destination from aliases where user = 'sales'"));
		// A second add of the same user is refused, and update is the way to change its
		// destination.
		assertTrue(sys.post("aliases.do", "method", "add", "user", "sales", "destination", "c")
				.contains("そのユーザは既に登録されています。"));
		sys.post("aliases.do", "method", "update", "user", "sales", "destination", "c@example");
		assertEquals("c@example", WebApp.query("select destination from aliases where user = 'sales'"));
		assertFalse(sys.post("aliases.do", "method", "delete", "user", "sales").contains("<td>sales</td>"));

		WebApp.Browser admin = domainAdmin(sys, "alias.example", "");
		assertTrue(admin.get("aliases.do?method=in").contains("権限がありません"));
		// A browser with no login gets the expired-session page.
		assertTrue(app.browser().get("aliases.do?method=in").contains("セッションが切れています"));
	}

	@Test
	public void logShowsOwnDomainForPeriod() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		WebApp.Browser admin = domainAdmin(sys, "log.example", "");
		admin.get("adminList.do?method=in&domain=log.example");
		admin.post("adminList.do", "method", "add", "domain", "log.example", "id", "logged");
		admin.post("changePassword.do", "password", "pw");
		String sLog = admin.get("log.do?method=showNow&domain=log.example&from=h");
		assertTrue(sLog.contains("<td>add Admin</td>"));
		assertTrue(sLog.contains("<td>logged@log.example</td>"));
		// After this domain's log rows are shifted two hours back, the from=h view no longer shows
		// them while the from=d view still does.
		WebApp.update("update log set timestamp = timestamp - interval 2 hour where domain = 'log.example'");
		assertFalse(admin.get("log.do?method=showNow&domain=log.example&from=h").contains("add Admin"));
		assertTrue(admin.get("log.do?method=showNow&domain=log.example&from=d").contains("add Admin"));
		// The log of another domain is refused to a domain admin.
		assertTrue(admin.get("log.do?method=showNow&domain=admin&from=a").contains("権限がありません"));
	}

	@Test
	public void helpPagesOfListScreens() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		WebApp.Browser admin = domainAdmin(sys, "help.example", "hp_");
		// The mailbox and address help pages show examples built from the logged-in admin's prefix
		// and domain, here hp_ and help.example.
		assertTrue(admin.get("help.do?help=box").contains("hp_taro"));
		assertTrue(admin.get("help.do?help=map").contains("info@help.example"));
		// The remaining help keys each render a help heading for the system admin.
		for (String sHelp : new String[] {"admin", "domain", "aliases", "log"}) {
			assertTrue(sys.get("help.do?help=" + sHelp).contains("ヘルプ："));
		}
	}
}
