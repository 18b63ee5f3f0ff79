/*
 * Starts the app with virtdomains on and admin_realm set, then checks how mailbox ids are stored
 * and shown. Ids in the admin domain are stored with @mail.example but displayed with @admin. For
 * other domains the prefix and suffix typed in the form are replaced, so their ids become
 * id@domain.
 */
package com.galranix.MailAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

/** virtdomains：IDに @ドメイン が付き、管理ドメインのIDは管理レルムで保存される */
public class VirtualDomainsTest {

	@ClassRule
	public static WebApp app = new WebApp("virtdomains", "true", "admin_realm", "mail.example");

	@Test
	public void idsCarryTheDomainAndAdminIdsTheRealm() throws Exception {
		// The seeded cyrus mailbox is stored under the admin realm, while the admin domain's
		// suffix is @admin.
		assertEquals("admin", WebApp.query("select domain from mailboxes where id = 'cyrus@mail.example'"));
		assertEquals("@admin", WebApp.query("select suffix from domains where domain = 'admin'"));
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		assertTrue(sys.get("mailboxList.do?method=in&domain=admin").contains("<td>cyrus@admin</td>"));

		sys.post("domainList.do", "method", "add", "domain", "v.example", "description", "", "prefix", "x_",
				"suffix", "_y", "quota", "");
		// Given the prefix x_ and the suffix _y, the stored pair concatenates to @v.example.
		assertEquals("@v.example", WebApp.query("select concat(prefix, suffix) from domains where domain = 'v.example'"));
		String sPage = sys.post("mailboxList.do", "method", "add", "domain", "v.example", "id", "taro",
				"password", "pw", "name", "", "quotableString", "");
		assertTrue(sPage.contains("<td>taro@v.example</td>"));
		assertEquals("taro@v.example", WebApp.query("select mailboxes from virtualmap where address = 'taro@v.example'"));

		sys.post("mailboxList.do", "method", "add", "domain", "admin", "id", "ops", "password", "pw", "name", "",
				"quotableString", "");
		assertEquals("admin", WebApp.query("select domain from mailboxes where id = 'ops@mail.example'"));
		sys.post("mailboxList.do", "method", "delete", "id", "ops@admin");
		assertEquals("0", WebApp.query("select count(*) from mailboxes where id like 'ops@%'"));
	}
}
