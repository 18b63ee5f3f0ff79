<h1>ログ (<bean:write name="domain_info" property="domain"/>)</h1>
<p><a href="adminMenu.do?method=in&amp;domain=<bean:write name="domain_info" property="domain"/>">メニューへ</a> | <a href="help.do?help=log">ヘルプ</a></p>
<p>期間：<a href="log.do?method=showNow&amp;from=h&amp;domain=<bean:write name="domain_info" property="domain"/>">1時間</a>
| <a href="log.do?method=showNow&amp;from=d&amp;domain=<bean:write name="domain_info" property="domain"/>">1日</a>
| <a href="log.do?method=showNow&amp;from=w&amp;domain=<bean:write name="domain_info" property="domain"/>">1週間</a>
| <a href="log.do?method=showNow&amp;from=m&amp;domain=<bean:write name="domain_info" property="domain"/>">1か月</a>
| <a href="log.do?method=showNow&amp;from=a&amp;domain=<bean:write name="domain_info" property="domain"/>">すべて</a></p>
<table border="1">
<tr><th>時刻</th><th>管理者</th><th>操作</th><th>内容</th></tr>
<logic:iterate id="log" name="logs">
<tr><td><bean:write name="log" property="timestamp" format="yyyy/MM/dd HH:mm:ss"/></td>
<td><bean:write name="log" property="admin"/></td>
<td><bean:write name="log" property="action"/></td>
<td><bean:write name="log" property="data"/></td></tr>
</logic:iterate>
</table>
