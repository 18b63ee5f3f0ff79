/*
 * JUnit class rule. Before a class's tests it recreates the test tables from the project's SQL
 * script, copies the built web app into a scratch directory, points the copy at the test database,
 * patches chosen config parameters and starts it in embedded Jetty on a free port. Browser sends
 * GET requests and form POSTs to that port and keeps the session cookie. The static query and
 * update helpers open their own connections so tests can inspect or change the database directly,
 * and after stops the server.
 */
package com.galranix.MailAdmin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * テスト用：組み立てたwar（target/MailAdmin）を空のテスト用DB（mailadmin_test）に向けて
 * 組み込みJettyで起動する（@ClassRule）。MailAdminConfig.xml の値はキーと値の組で差し替える。
 */
class WebApp extends ExternalResource {

	static final String DB_URL = "jdbc:mariadb://localhost:3306/mailadmin_test";
	/**
	 * Dropped in this order before the script recreates them, so every test class starts from
	 * empty tables.
	 */
	static final String[] TABLES = {"admins", "domains", "mailboxes", "virtualmap", "aliases", "log"};

	/**
	 * Port 0 lets the system pick a free port; the actual port is read after start.
	 */
	private final Server pvServer = new Server(0);
	/**
	 * Parameter names and values in alternating order, applied in before.
	 */
	private final String[] pvSaConfig;
	/**
	 * Base URL for Browser requests, set only once the server has started.
	 */
	private String pvSBase;

	WebApp(String... saConfig) {
		pvSaConfig = saConfig;
	}

	@Override
	protected void before() throws Exception {
		try (Connection con = db(); Statement st = con.createStatement()) {
			for (String sTable : TABLES) st.execute("drop table if exists " + sTable);
			// Statements are split on ';' and only those containing CREATE are run, so no rows are
			// inserted here.
			for (String sSql : read(Paths.get("src/main/sql/mailadmin.sql")).split(";")) {
				if (sSql.contains("CREATE")) st.execute(sSql);
			}
		}
		Path war = Paths.get("target/it-webapp");
		if (Files.exists(war)) {
			try (Stream<Path> files = Files.walk(war)) {
				// Reverse order deletes files before their directories, because File.delete cannot
				// remove a directory that is not empty.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Path src = Paths.get("target/MailAdmin");
		try (Stream<Path> files = Files.walk(src)) {
			// The walk yields each directory before its contents, and copying a directory creates
			// an empty one, so every target folder exists before its files arrive.
			for (Path p : (Iterable<Path>)files::iterator) {
				Files.copy(p, war.resolve(src.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		Path env = war.resolve("WEB-INF/jetty-env.xml");
		// Renames the database in the Jetty environment file; the trailing '<' limits the match to
		// the end of an element value.
		write(env, read(env).replace("/mailadmin<", "/mailadmin_test<"));
		Path conf = war.resolve("WEB-INF/MailAdminConfig/MailAdminConfig.xml");
		String sConf = read(conf);
		for (int i = 0; i < pvSaConfig.length; i += 2) {
			// Replaces the text after the named parameter's value tag up to the next '<'. The
			// pattern needs name and value tags to be adjacent, and the name is used as a regex.
			sConf = sConf.replaceAll("(<param_name>" + pvSaConfig[i] + "</param_name><param_value>)[^<]*",
					"$1" + pvSaConfig[i + 1]);
		}
		write(conf, sConf);

		// Adds the Jetty plus and annotation configurations so the web app's jetty-env.xml
		// resources and annotations are processed.
		Configuration.ClassList classList = Configuration.ClassList.setServerDefault(pvServer);
		classList.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		classList.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		pvServer.setHandler(new WebAppContext(war.toString(), "/"));
		pvServer.start();
		pvSBase = "http://localhost:" + ((ServerConnector)pvServer.getConnectors()[0]).getLocalPort() + "/";
	}

	@Override
	protected void after() {
		try {
			pvServer.stop();
		} catch (Exception e) {
			// after cannot throw checked exceptions, so a failed stop is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	static Connection db() throws Exception {
		// Each call opens a new connection, which the caller must close.
		return DriverManager.getConnection(DB_URL, "mailadmin", "mailadmin");
	}

	/** 1行目1列目の値（行がなければnull） */
	static String query(String sSql, Object... oaParam) throws Exception {
		try (Connection con = db(); PreparedStatement st = con.prepareStatement(sSql)) {
			for (int i = 0; i < oaParam.length; i++) st.setObject(i + 1, oaParam[i]);
			ResultSet rs = st.executeQuery();
			// Only the first column of the first row is read; a query that finds no row gives
			// null.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void update(String sSql, Object... oaParam) throws Exception {
		try (Connection con = db(); PreparedStatement st = con.prepareStatement(sSql)) {
			for (int i = 0; i < oaParam.length; i++) st.setObject(i + 1, oaParam[i]);
			st.executeUpdate();
		}
	}

	/** セッション（Cookie）を持つブラウザ */
	Browser browser() {
		return new Browser();
	}

	/** ログイン済みのブラウザ */
	Browser login(String sDomain, String sId, String sPassword) throws IOException {
		// The login page that comes back is discarded, so the browser is returned even when the
		// login was refused.
		Browser browser = new Browser();
		browser.post("login.do", "domain", sDomain, "id", sId, "password", sPassword);
		return browser;
	}

	class Browser {
		/**
		 * Only the name=value part of the last Set-Cookie seen; null until the server sets one.
		 */
		private String pvSCookie;

		String get(String sPath) throws IOException {
			return send(sPath, null);
		}

		/** name, value の組をフォームとしてPOSTする */
		String post(String sPath, String... saForm) throws IOException {
			StringBuilder sb = new StringBuilder();
			// Names are sent as they are and values URL-encoded as UTF-8, so saForm needs an even
			// length.
			for (int i = 0; i < saForm.length; i += 2) {
				if (sb.length() > 0) sb.append('&');
				sb.append(saForm[i]).append('=').append(URLEncoder.encode(saForm[i + 1], "UTF-8"));
			}
			return send(sPath, sb.toString());
		}

		private String send(String sPath, String sForm) throws IOException {
			HttpURLConnection con = (HttpURLConnection)new URL(pvSBase + sPath).openConnection();
			if (pvSCookie != null) con.setRequestProperty("Cookie", pvSCookie);
			// Writing a body turns the request into a POST; a null form keeps it a GET.
			if (sForm != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = con.getOutputStream()) {
					out.write(sForm.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Reading a header sends the request; attributes after the first ';' are dropped from
			// the stored cookie.
			String sSetCookie = con.getHeaderField("Set-Cookie");
			if (sSetCookie != null) pvSCookie = sSetCookie.split(";")[0];
			// Error responses carry their body in the error stream, which may be null, hence the
			// null check in the read loop.
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			String sBody = body.toString("UTF-8");
			// Any status other than 200 becomes an IOException carrying the status, path and page,
			// so a failing test shows what the server returned.
			if (con.getResponseCode() != 200) throw new IOException(con.getResponseCode() + " " + sPath + "\n" + sBody);
			return sBody;
		}
	}

	private static String read(Path path) throws IOException {
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}

	private static void write(Path path, String s) throws IOException {
		Files.write(path, s.getBytes(StandardCharsets.UTF_8));
	}
}
