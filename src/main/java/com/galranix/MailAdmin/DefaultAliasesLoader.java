package com.galranix.MailAdmin;

public class DefaultAliasesLoader {

	/**
	 * Initial aliases setting file path
	 */
	static String pSDefaultAliasesFile_;

	static void Load() {}
}
