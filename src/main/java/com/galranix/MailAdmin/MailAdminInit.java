/*
 * At startup this Struts plug-in parses an XML settings file into a parameter map and lets those
 * values override the built-in defaults held in the fields below. When the engine parameter is
 * unset, empty or "mysql", it looks up a JNDI data source and builds the MySQL-backed managers and
 * logger. It then passes those objects and flags to the action and info classes through their
 * static fields. Last, it seeds the admin domain, a default admin and the imapd admin mailbox when
 * they are missing. init relies on the call order loadConfig, setUpParam, setUpMySQL, then the
 * static assignments.
 */
package com.galranix.MailAdmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.sql.DataSource;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 *MailAdminの初期化クラス
 */
public class MailAdminInit implements PlugIn {
	
	/**
	 * Each KEY_OF_ constant is a key looked up in the parsed parameter map. The field after it
	 * holds the value used when that key is absent, and for the first three keys also when the
	 * value is empty.
	 */
	private final String KEY_OF_DEFAULT_ADMIN_ID = "default_admin";
	private String pvSDefaultAdminId = "mailadmin";
	
	private final String KEY_OF_DEFAULT_ADMIN_PASSWORD = "default_password";
	private String pvSDefaultAdminPassword = "mailadmin";
	
	private final String KEY_OF_ADMIN_DOMAIN = "admin_domain";
	private String pvSAdminDomain = "admin";
	
	private final String KEY_OF_ADMIN_DESCRIPTION = "admin_description";
	private String pvSAdminDescription = "管理者";
	
	private final String KEY_OF_CYRUS_IMAPD_ADMIN = "cyrus_imapd_admin";
	private String pvSCyrusImapdAdmin = "cyrus";
	
	private final String KEY_OF_CYRUS_IMAPD_PASSWORD = "cyrus_imapd_password";
	private String pvSCyrusImapdPassword = "cyrus";
	
	private final String KEY_OF_ADMIN_REALM = "admin_realm";
	/**
	 * The realm is passed on only in virtual-domain mode, to MySQLVirtualDomainMailboxManager.
	 */
	private String pvSAdminRealm = "";
	
	private final String KEY_OF_VIRTDOMAINS = "virtdomains";
	private boolean pvBVirtdomains = false;
	
	private final String KEY_OF_CYRADM_AGENT = "cyradm_agent";
	private boolean pvBCyradmAgent = false;

	private final String KEY_OF_QUOTA = "quota";
	private boolean pvBQuota = false;

	private final String KEY_OF_DEFAULT_ALIASES_FILE = "default_aliases_file";
	private String pvSDefaultAliasesFile = "WEB-INF/MailAdminConfig/aliases";
	
	private final String KEY_OF_DATA_SOURCE_NAME = "data_source_name";
	private String pvSDataSourceName = "java:comp/env/jdbc/MailAdmin";
	
	private ConfigLoadHandler pvCfLoadHandler;
	
	private GateKeeper pvGateKeeper;
	private DomainManager pvDomainManager;
	private MailboxManager pvMailboxManager;
	private VirtualMapManager pvVirtualMapManager;
	private AliasesManager pvAliasesManager;
	private Logger pvLogger;
	
	/**
	 * Matches a line that begins with whitespace; loadDefaultAliases treats such a line as a
	 * continuation of the previous alias entry.
	 */
	private Pattern pvPattern = Pattern.compile("^\\s.*");

	public MailAdminInit()
	{}

	public void destroy()
	{}

	public void init(ActionServlet servlet, ModuleConfig moduleConfig) throws ServletException
	{
		ServletContext svContext = servlet.getServletContext();
		// Despite the variable name, this is the path of the XML file itself, resolved under the
		// web application root.
		File fileConfDir = new File(svContext.getRealPath("/WEB-INF/MailAdminConfig/MailAdminConfig.xml"));

		// This must run before setUpParam, which reads the map this call fills.
		loadConfig(fileConfDir);

		setUpParam();

		DomainInfo.pBVirtdomains_ = pvBVirtdomains;
		DefaultAliasesLoader.pSDefaultAliasesFile_ = pvSDefaultAliasesFile;
		File fileAliases;
		// An absolute path is used as is. A relative one is resolved against the application root,
		// so the default "WEB-INF/MailAdminConfig/aliases" becomes the real path of
		// "/WEB-INF/MailAdminConfig/aliases".
		if (pvSDefaultAliasesFile.startsWith("/")) {
			fileAliases = new File(pvSDefaultAliasesFile);
		} else {
			fileAliases = new File(svContext.getRealPath("/".concat(pvSDefaultAliasesFile)));
		}
		String sEngine = pvCfLoadHandler.pHsMapParam.get("engine");

		if (sEngine == null || sEngine.equals("") || sEngine.equals("mysql")) {
			setUpMySQL();

			// Default aliases are loaded only while the alias store is empty, so a restart does
			// not add them again.
			if (pvAliasesManager.getAliasNumber() == 0) {
				loadDefaultAliases(fileAliases);
			}
		}

		// These static assignments share one set of manager instances across all action classes,
		// so they must come after setUpMySQL has created them.
		LoginAction.pGateKeeper_ = pvGateKeeper;
		LoginAction.pDomainManager_ = pvDomainManager;
		LoginAction.pMailboxManager_ = pvMailboxManager;
		LoginAction.pLogger_ = pvLogger;
		LoginAction.pSAdminDomain_ = pvSAdminDomain;
		LoginAction.pBQuota_ = pvBQuota;

		AdminMenuAction.pGateKeeper_ = pvGateKeeper;
		AdminMenuAction.pDomainManager_ = pvDomainManager;
		AdminMenuAction.pMailboxManager_ = pvMailboxManager;
		AdminMenuAction.pBQuota_ = pvBQuota;

		AdminListAction.pGateKeeper_ = pvGateKeeper;
		AdminListAction.pDomainManager_ = pvDomainManager;
		AdminListAction.pLogger_ = pvLogger;

		ChangePasswordAction.pGateKeeper_ = pvGateKeeper;
		ChangePasswordAction.pLogger_ = pvLogger;

		DomainListAction.pDomainManager_ = pvDomainManager;
		DomainListAction.pGateKeeper_ = pvGateKeeper;
		DomainListAction.pMailboxManager_ = pvMailboxManager;
		DomainListAction.pVirtualMapManager_ = pvVirtualMapManager;
		DomainListAction.pBVirtdomains_ = pvBVirtdomains;
		DomainListAction.pLogger_ = pvLogger;
		DomainListAction.pBQuota_ = pvBQuota;
		DomainListAction.pSCyrusImapdAdmin_ = pvSCyrusImapdAdmin;

		MailboxListAction.pDomainManager_ = pvDomainManager;
		MailboxListAction.pMailboxManager_ = pvMailboxManager;
		MailboxListAction.pVirtualMapManager_ = pvVirtualMapManager;
		MailboxListAction.pLogger_ = pvLogger;
		MailboxListAction.pBCyradmAgent_ = pvBCyradmAgent;
		MailboxListAction.pBQuota_ = pvBQuota;
		
		VirtualMapListAction.pMailboxManager_ = pvMailboxManager;
		VirtualMapListAction.pVirtualMapManager_ = pvVirtualMapManager;
		VirtualMapListAction.pDomainManager_ = pvDomainManager;
		VirtualMapListAction.pLogger_ = pvLogger;

		AliasesAction.pAliasesManager_ = pvAliasesManager;
		AliasesAction.pLogger_ = pvLogger;

		LogAction.pDomainManager_ = pvDomainManager;
		LogAction.pLogger_ = pvLogger;

		LogoutAction.pLogger_ = pvLogger;

		MailboxInfo.pSCyrusImapdAdmin_ = pvSCyrusImapdAdmin;

		DomainInfo.pBQuota_ = pvBQuota;

		HelpInfo.pBVirtdomains_ = pvBVirtdomains;
		HelpInfo.pBQuota_ = pvBQuota;

		QuotaManager.pBCyradmAgent_ = pvBCyradmAgent;

		CyradmAgent.pSScriptPath_ = svContext.getRealPath("/WEB-INF/script/cyradmagent.pl");

		if (pvDomainManager.noAdmin()) {
			if (pvBVirtdomains) {
				// In virtual-domain mode the fourth argument is "@" plus the domain, for example
				// "@admin" for the default domain.
				pvDomainManager.addDomain(pvSAdminDomain, pvSAdminDescription, "", "@".concat(pvSAdminDomain), -1);
			} else {
				pvDomainManager.addDomain(pvSAdminDomain, pvSAdminDescription, "", "", -1);
			}
		}
		// A default admin is created only when the admin domain has none, so a changed default
		// password in the settings file does not affect an existing admin.
		if (pvGateKeeper.getAdminNumber(pvSAdminDomain) == 0) {
			pvGateKeeper.addAdmin(pvSDefaultAdminId, pvSAdminDomain, pvSDefaultAdminPassword);
		}
		// The imapd admin mailbox is created if missing. If it exists under a different domain, it
		// is removed and re-created in the admin domain, which also resets its password and name
		// to the configured values.
		if (!pvMailboxManager.Exists(pvSCyrusImapdAdmin)) {
			pvMailboxManager.addMailbox(pvSCyrusImapdAdmin, pvSCyrusImapdPassword, pvSAdminDomain, "Cyrus-imapd 管理者", -1);
		} else {
			if (!pvMailboxManager.getMailboxInfo(pvSCyrusImapdAdmin).getDomain().equals(pvSAdminDomain)) {
				pvMailboxManager.removeMailbox(pvSCyrusImapdAdmin);
				pvMailboxManager.addMailbox(pvSCyrusImapdAdmin, pvSCyrusImapdPassword, pvSAdminDomain, "Cyrus-imapd 管理者", -1);
			}
			
		}

	}

	/**
	 * 設定ファイルの読み込み
	 * @param file
	 */
	private void loadConfig(File file)
	{
		pvCfLoadHandler = new ConfigLoadHandler();

		// Validation is on and external entities are not expanded. Any parse failure is only
		// printed, so setUpParam then works with whatever the handler collected.
		try {
                	SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setValidating(true);
			// 外部エンティティを展開しない
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
	                saxParser.parse(file, pvCfLoadHandler);
		} catch(Exception e) {
			System.out.println("SAXParserエラー");
			e.printStackTrace();
		}
	}

	/**
	 * 読み込んでパラメータをセットアップ
	 */
	private void setUpParam()
	{
		// Only the id, password and domain keys ignore an empty string. The later string keys
		// accept it, so admin_description="" yields an empty description.
		String sId = pvCfLoadHandler.pHsMapParam.get(KEY_OF_DEFAULT_ADMIN_ID);
		if (sId != null && !sId.equals("")) {
			pvSDefaultAdminId = sId;
		}

		String sPass = pvCfLoadHandler.pHsMapParam.get(KEY_OF_DEFAULT_ADMIN_PASSWORD);
		if (sPass != null && !sPass.equals("")) {
			pvSDefaultAdminPassword = sPass;
		}
		
		String sDomain = pvCfLoadHandler.pHsMapParam.get(KEY_OF_ADMIN_DOMAIN);
		if (sDomain != null && !sDomain.equals("")) {
			pvSAdminDomain = sDomain;
		}

		String sDescription = pvCfLoadHandler.pHsMapParam.get(KEY_OF_ADMIN_DESCRIPTION);
		if (sDescription != null) {
			pvSAdminDescription = sDescription;
		}

		String sImapdAdmin = pvCfLoadHandler.pHsMapParam.get(KEY_OF_CYRUS_IMAPD_ADMIN);
		if (sImapdAdmin != null) {
			pvSCyrusImapdAdmin = sImapdAdmin;
		}

		String sImapdPassword = pvCfLoadHandler.pHsMapParam.get(KEY_OF_CYRUS_IMAPD_PASSWORD);
		if (sImapdPassword != null) {
			pvSCyrusImapdPassword = sImapdPassword;
		}

		String sVirtdomains = pvCfLoadHandler.pHsMapParam.get(KEY_OF_VIRTDOMAINS);
		// Only the exact text "true" turns the flag on. Values such as "TRUE" or "yes" leave it
		// false, and no value can turn off a flag that is already on.
		if (sVirtdomains != null && sVirtdomains.equals("true")) {
			pvBVirtdomains = true;
		} 

		String sAdminRealm = pvCfLoadHandler.pHsMapParam.get(KEY_OF_ADMIN_REALM);
		if (sAdminRealm != null) {
			pvSAdminRealm = sAdminRealm;
		}

		String sCyradmAgent = pvCfLoadHandler.pHsMapParam.get(KEY_OF_CYRADM_AGENT);
		if (sCyradmAgent != null && sCyradmAgent.equals("true")) {
			pvBCyradmAgent = true;
		} 

		String sQuota = pvCfLoadHandler.pHsMapParam.get(KEY_OF_QUOTA);
		if (sQuota != null && sQuota.equals("true")) {
			pvBQuota = true;
		} 

		String sDefaultAliasesFile = pvCfLoadHandler.pHsMapParam.get(KEY_OF_DEFAULT_ALIASES_FILE);
		if (sDefaultAliasesFile != null) {
			pvSDefaultAliasesFile = sDefaultAliasesFile;
		}

		String sDataSourceName = pvCfLoadHandler.pHsMapParam.get(KEY_OF_DATA_SOURCE_NAME);
		if (sDataSourceName != null) {
			pvSDataSourceName = sDataSourceName;
		}
		
		// This runs after every key has been read so that the final domain is used. For example,
		// "cyrus" with domain "admin" becomes "cyrus@admin", the id later checked and created in
		// init.
		if (pvBVirtdomains) {
			pvSCyrusImapdAdmin = pvSCyrusImapdAdmin + "@" + pvSAdminDomain;
		}
	}

	/**
	 * MySQL系のManagerをセットする。
	 */
	private void setUpMySQL()
	{
		// One DataSource object is stored in the static field of every MySQL class. If the lookup
		// fails, the error is printed and the managers below are still constructed.
		try {
			Context context = new InitialContext();
			DataSource dataSource = (DataSource)context.lookup(pvSDataSourceName);
			MySQLGateKeeper.pDataSource_ = dataSource;
			MySQLDomainManager.pDataSource_ = dataSource;
			MySQLMailboxManager.pDataSource_ = dataSource;
			MySQLVirtualDomainMailboxManager.pDataSource_ = dataSource;
			MySQLVirtualMapManager.pDataSource_ = dataSource;
			MySQLAliasesManager.pDataSource_ = dataSource;
			MySQLLogger.pDataSource_ = dataSource;
		} catch(Exception e) {
			System.out.println(e);
			e.printStackTrace();
		} 
		// Each class's static settings are assigned before its instance is created. The mailbox
		// manager is built before MySQLVirtualMapManager, which receives it.
		MySQLDomainManager.pSAdminDomain_ = pvSAdminDomain;
		pvDomainManager = new MySQLDomainManager();
		MySQLGateKeeper.pSAdminDomain_ = pvSAdminDomain;
		pvGateKeeper = new MySQLGateKeeper();
		// Virtual-domain mode selects the mailbox manager that is given the realm and admin
		// domain.
		if (pvBVirtdomains) {
			MySQLVirtualDomainMailboxManager.pSAdminRealm_ = pvSAdminRealm;
			MySQLVirtualDomainMailboxManager.pSAdminDomain_ = pvSAdminDomain;
			pvMailboxManager = new MySQLVirtualDomainMailboxManager();
		} else {
			pvMailboxManager = new MySQLMailboxManager();
		}
		MySQLVirtualMapManager.pMailboxManager_ = pvMailboxManager;
		MySQLVirtualMapManager.pSCyrusImapdAdmin_ = pvSCyrusImapdAdmin;
		pvVirtualMapManager = new MySQLVirtualMapManager();
		pvAliasesManager = new MySQLAliasesManager();
		pvLogger = new MySQLLogger();
		MySQLGateKeeper.pLogger_ = pvLogger;
	}

	/**
	 * Aliasesを初期化する。
	 * @param fileAliases
	 */
	private void loadDefaultAliases(File fileAliases)
	{
		// Blank lines and lines starting with "#" are skipped. A line starting with whitespace is
		// trimmed and joined to the previous entry, so "staff: a," followed by "  b" becomes
		// "staff: a,b". A continuation line with no earlier entry makes removeLast throw, which
		// ends reading through the catch below.
		LinkedList<String> lLsLine = new LinkedList<String>();

		// The reader is closed automatically. After a read error, the entries collected so far are
		// still added.
		try (BufferedReader bufReader = new BufferedReader(new FileReader(fileAliases))) {
			String sLine;
			while((sLine = bufReader.readLine()) != null) {
				if (!sLine.equals("") && !sLine.startsWith("#")) {
					if (pvPattern.matcher(sLine).matches()) {
						lLsLine.add(lLsLine.removeLast() + sLine.trim());
					} else {
						lLsLine.add(sLine.trim());
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		Iterator<String> iLine = lLsLine.iterator();
		while (iLine.hasNext()) {
			// Each entry is split on the first ":" into an alias name and its value, both trimmed.
			String[] sLine = iLine.next().split(":", 2);
			pvAliasesManager.addAlias(sLine[0].trim(), sLine[1].trim());
		}
	}
}
