<h1>管理メニュー</h1>
<logic:present name="domain_info">
<table border="1">
<tr><th>ドメイン</th><td><bean:write name="domain_info" property="domain"/></td></tr>
<tr><th>説明</th><td><bean:write name="domain_info" property="description"/></td></tr>
<tr><th>容量(KB)</th><td><bean:write name="domain_info" property="quotaString"/></td></tr>
<logic:equal name="domain_info" property="quotaValid" value="true">
<tr><th>使用量/割当量/容量</th><td><bean:write name="domain_info" property="usedString"/></td></tr>
</logic:equal>
</table>
<ul>
<logic:equal name="ticket" property="admin" value="true">
<li><a href="domainList.do?method=in">ドメイン一覧</a></li>
<li><a href="aliases.do?method=in">エイリアス</a></li>
</logic:equal>
<li><a href="mailboxList.do?method=in&amp;domain=<bean:write name="domain_info" property="domain"/>">メールボックス一覧</a></li>
<li><a href="virtualMapList.do?method=in&amp;domain=<bean:write name="domain_info" property="domain"/>">メールアドレス一覧</a></li>
<li><a href="adminList.do?method=in&amp;domain=<bean:write name="domain_info" property="domain"/>">管理者一覧</a></li>
<li><a href="log.do?method=showNow&amp;from=d&amp;domain=<bean:write name="domain_info" property="domain"/>">ログ</a></li>
<li><a href="adminMenu.do?method=changePassword">パスワード変更</a></li>
<li><a href="help.do?help=menu">ヘルプ</a></li>
<li><a href="logout.do?domain=<bean:write name="ticket" property="domain"/>">ログアウト</a></li>
</ul>
<h2>ドメイン設定</h2>
<form action="adminMenu.do" method="post">
<input type="hidden" name="method" value="updateDomain">
<input type="hidden" name="domain" value="<bean:write name="domain_info" property="domain"/>">
説明 <input type="text" name="description" value="<bean:write name="domain_info" property="description"/>">
容量(KB、空欄は無制限) <input type="text" name="quotaString" value="<logic:notEqual name="domain_info" property="quota" value="-1"><bean:write name="domain_info" property="quota"/></logic:notEqual>">
<input type="submit" value="変更">
</form>
</logic:present>
