/*
 * Runs the mailbox and domain quota screens with the agent and quota options on, and checks both
 * the pages and the limits the Cyrus IMAP server on localhost actually reports. cyrusQuota opens
 * its own IMAP session for each call and returns the QUOTA line or the tagged GETQUOTA reply.
 * Mailbox ids combine the per-run PREFIX with each domain's prefix because Cyrus keeps its
 * mailboxes between runs. The tests also check how a domain's quota limits what can be given to
 * its mailboxes.
 */
package com.galranix.MailAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;

/** cyradm_agent と quota を有効にして、Cyrus IMAPd（localhost:143, cyrus/cyrus）と連携する */
public class QuotaAgentTest {

	/**
	 * The name and value pairs replace the matching parameter values in the deployed config before
	 * the server starts.
	 */
	@ClassRule
	public static WebApp app = new WebApp("cyradm_agent", "true", "quota", "true");

	/** 実行ごとに別のメールボックス名にする（Cyrus の中身は実行をまたいで残る） */
	static final String PREFIX = "q" + System.currentTimeMillis() % 1000000 + "_";

	/** Cyrus に直接 GETQUOTA を送り、QUOTA 行（なければタグ付きの応答）を返す */
	static String cyrusQuota(String sId) throws Exception {
		try (Socket socket = new Socket("localhost", 143)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			// Discards the server greeting before sending commands.
			in.readLine();
			// The three commands go out in one write. LOGOUT makes the server close the
			// connection, so the read loop ends with null if no line matches.
			out.print("a LOGIN cyrus cyrus\r\nb GETQUOTA user." + sId + "\r\nc LOGOUT\r\n");
			out.flush();
			for (String sLine; (sLine = in.readLine()) != null; ) {
				// On success the untagged QUOTA line comes before b's tagged OK and is returned;
				// on failure the "b NO ..." line is returned instead.
				if (sLine.startsWith("* QUOTA") || sLine.startsWith("b ")) return sLine;
			}
			return null;
		}
	}

	@Test
	public void mailboxIsCreatedRequotedAndDeletedInCyrus() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		sys.post("domainList.do", "method", "add", "domain", "agent.example", "description", "", "prefix", PREFIX,
				"suffix", "", "quota", "");
		String sId = PREFIX + "taro";
		String sPage = sys.post("mailboxList.do", "method", "add", "domain", "agent.example", "id", "taro",
				"password", "pw", "name", "", "quotableString", "500");
		// The raw reply is the assertion message, so a failure shows what Cyrus said; 0 is the
		// storage used and 500 the limit.
		assertTrue(cyrusQuota(sId), cyrusQuota(sId).endsWith("(STORAGE 0 500)"));
		// The mailbox list shows used/limit and the percentage.
		assertTrue(sPage.contains("<td>0/500(0%)</td>"));

		sPage = sys.post("mailboxList.do", "method", "setQuota", "id", sId, "quotaString", "800");
		assertTrue(cyrusQuota(sId).endsWith("(STORAGE 0 800)"));
		assertTrue(sPage.contains("<td>0/800(0%)</td>"));
		// The newest set Quota log entry holds a reply containing OK.
		assertTrue(WebApp.query("select data from log where action = 'set Quota' order by timestamp desc limit 1")
				.contains("OK"));

		// 数字以外は none（容量制限の解除）
		sPage = sys.post("mailboxList.do", "method", "setQuota", "id", sId, "quotaString", "");
		// The empty string stores -1 and clears the Cyrus limit, which GETQUOTA reports as an
		// empty list "()".
		assertEquals("-1", WebApp.query("select quota from mailboxes where id = ?", sId));
		assertTrue(cyrusQuota(sId), cyrusQuota(sId).endsWith("()"));
		assertTrue(sPage.contains("<td>？/無制限</td>"));

		// 容量 0 は満杯
		assertTrue(sys.post("mailboxList.do", "method", "setQuota", "id", sId, "quotaString", "0")
				.contains("<td>0/0(100%)</td>"));

		sys.post("mailboxList.do", "method", "delete", "id", sId);
		// After deletion GETQUOTA fails, so the tagged NO reply is returned.
		assertTrue(cyrusQuota(sId).startsWith("b NO"));
		assertTrue(WebApp.query("select data from log where action = 'deleteMailbox'").contains("OK"));
	}

	@Test
	public void domainQuotaRefusals() throws Exception {
		WebApp.Browser sys = app.login("admin", "mailadmin", "mailadmin");
		sys.post("domainList.do", "method", "add", "domain", "full.example", "description", "", "prefix", PREFIX + "f",
				"suffix", "", "quota", "1000");
		sys.get("mailboxList.do?method=in&domain=full.example");
		// 2000 is more than the domain's assignable 1000, and the next add with an empty quota
		// (unlimited) is refused for the same reason.
		String sPage = sys.post("mailboxList.do", "method", "add", "domain", "full.example", "id", "a",
				"password", "pw", "name", "", "quotableString", "2000");
		assertTrue(sPage.contains("容量は割当可能量 1000 以下の数値で指定してください。"));
		assertTrue(sys.post("mailboxList.do", "method", "add", "domain", "full.example", "id", "a",
				"password", "pw", "name", "", "quotableString", "").contains("割当可能量 1000 以下"));
		// 600 fits. The list shows used/limit/domain quota, and the form offers the remaining 1000
		// - 600 = 400 in a value attribute.
		sPage = sys.post("mailboxList.do", "method", "add", "domain", "full.example", "id", "a",
				"password", "pw", "name", "", "quotableString", "600");
		assertTrue(sPage.contains("0/600/1000(0%)"));
		assertTrue(sPage.contains("value=\"400\""));

		String sId = PREFIX + "fa";
		// The mailbox's own 600 counts back toward its new limit: 600 + 400 = 1000 may be set,
		// 1001 may not, and "none" is refused too.
		assertTrue(sys.post("mailboxList.do", "method", "setQuota", "id", sId, "quotaString", "1001")
				.contains("容量は割当可能な範囲（残り 400）で指定してください。"));
		assertTrue(sys.post("mailboxList.do", "method", "setQuota", "id", sId, "quotaString", "none")
				.contains("残り 400"));
		// The refused requests leave the stored limit at 600.
		assertEquals("600", WebApp.query("select quota from mailboxes where id = ?", sId));
		sys.post("mailboxList.do", "method", "setQuota", "id", sId, "quotaString", "1000");
		assertTrue(cyrusQuota(sId).endsWith("(STORAGE 0 1000)"));

		// All 1000 of the domain quota are now assigned, so even a limit of 1 is refused for a new
		// mailbox.
		assertTrue(sys.post("mailboxList.do", "method", "add", "domain", "full.example", "id", "b",
				"password", "pw", "name", "", "quotableString", "1")
				.contains("ドメインの容量に空きがないため、メールボックスを追加できません。"));
		// Menu and domain list both show used/assigned/domain quota.
		assertTrue(sys.get("adminMenu.do?method=in&domain=full.example").contains("<td>0/1000/1000(0%)</td>"));
		assertTrue(sys.get("domainList.do?method=in").contains("<td>0/1000/1000(0%)</td>"));
		sys.post("mailboxList.do", "method", "delete", "id", sId);

		// 容量制限のないメールボックスがあると割当可能量は分からない（そのメールボックスには容量を付けられる）
		sys.post("domainList.do", "method", "add", "domain", "open.example", "description", "", "prefix", PREFIX + "o",
				"suffix", "", "quota", "");
		sys.post("mailboxList.do", "method", "add", "domain", "open.example", "id", "a",
				"password", "pw", "name", "", "quotableString", "");
		// The domain limit is added only after an unlimited mailbox exists, so the list reports
		// the assignable amount as not assignable. setQuota still gives that mailbox a limit of
		// 500.
		sys.post("adminMenu.do", "method", "updateDomain", "domain", "open.example", "description", "",
				"quotaString", "1000");
		assertTrue(sys.get("mailboxList.do?method=in&domain=open.example").contains("割当可能：割当不可"));
		sys.post("mailboxList.do", "method", "setQuota", "id", PREFIX + "oa", "quotaString", "500");
		assertEquals("500", WebApp.query("select quota from mailboxes where id = ?", PREFIX + "oa"));
		sys.post("mailboxList.do", "method", "delete", "id", PREFIX + "oa");
	}
}
