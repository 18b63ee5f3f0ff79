/*
 * Records administrator actions against a ticket and fetches a domain's Log entries for a period.
 */
package com.galranix.MailAdmin;

import java.util.Date;
import java.util.List;

public interface Logger {
	public void log(Ticket ticket, String action, String data);
	/**
	 * 期間指定ログを取得します。
	 */
	public List<Log> getLog(String domain, Date dateAfter, Date dateBefore);
}
