<h1>メールボックス一覧 (<bean:write name="domain_info" property="domain"/>)</h1>
<p><a href="adminMenu.do?method=in&amp;domain=<bean:write name="domain_info" property="domain"/>">メニューへ</a> | <a href="help.do?help=box">ヘルプ</a></p>
<logic:equal name="domain_info" property="quotaValid" value="true">
<p>使用量/割当量/容量：<bean:write name="domain_info" property="usedString"/>　割当可能：<bean:write name="domain_info" property="quotableString"/></p>
</logic:equal>
<table border="1">
<tr><th>ID</th><th>名前・パスワード</th><th>容量(KB)</th>
<logic:equal name="domain_info" property="quotaValid" value="true"><th>使用量</th></logic:equal><th>状態</th><th>削除</th></tr>
<logic:iterate id="box" name="boxes">
<tr><td><bean:write name="box" property="id"/></td>
<td><form action="mailboxList.do" method="post"><input type="hidden" name="method" value="update">
<input type="hidden" name="id" value="<bean:write name="box" property="id"/>">
<input type="text" name="name" value="<bean:write name="box" property="name"/>">
<input type="password" name="password" value="<bean:write name="box" property="password"/>"><input type="submit" value="変更"></form></td>
<td><form action="mailboxList.do" method="post"><input type="hidden" name="method" value="setQuota">
<input type="hidden" name="id" value="<bean:write name="box" property="id"/>">
<input type="text" name="quotaString" size="8" value="<logic:notEqual name="box" property="quota" value="-1"><bean:write name="box" property="quota"/></logic:notEqual>"><input type="submit" value="設定"></form></td>
<logic:equal name="domain_info" property="quotaValid" value="true"><td><bean:write name="box" property="usedString"/></td></logic:equal>
<td><form action="mailboxList.do" method="post"><input type="hidden" name="method" value="changeActive">
<input type="hidden" name="id" value="<bean:write name="box" property="id"/>">
<logic:equal name="box" property="active" value="true">有効 <input type="hidden" name="active" value="false"><input type="submit" value="停止"></logic:equal>
<logic:notEqual name="box" property="active" value="true">停止中 <input type="hidden" name="active" value="true"><input type="submit" value="再開"></logic:notEqual></form></td>
<td><form action="mailboxList.do" method="post"><input type="hidden" name="method" value="delete">
<input type="hidden" name="id" value="<bean:write name="box" property="id"/>"><input type="submit" value="削除"></form></td></tr>
</logic:iterate>
</table>
<h2>メールボックスの追加</h2>
<form action="mailboxList.do" method="post"><input type="hidden" name="method" value="add">
<input type="hidden" name="domain" value="<bean:write name="domain_info" property="domain"/>">
ID <bean:write name="domain_info" property="prefix"/><input type="text" name="id"><bean:write name="domain_info" property="suffix"/>
パスワード <input type="password" name="password">
名前 <input type="text" name="name">
容量(KB) <input type="text" name="quotableString" size="8" value="<bean:write name="domain_info" property="quotableString"/>">
<input type="submit" value="追加">
</form>
