<h1>ドメイン一覧</h1>
<p><a href="adminMenu.do?method=in&amp;domain=<bean:write name="ticket" property="domain"/>">メニューへ</a> | <a href="help.do?help=domain">ヘルプ</a></p>
<table border="1">
<tr><th>ドメイン</th><th>説明</th><th>接頭辞</th><th>接尾辞</th><th>容量(KB)</th>
<logic:equal name="domain_info" property="quotaValid" value="true"><th>使用量/割当量/容量</th></logic:equal><th>状態</th><th>削除</th></tr>
<logic:iterate id="d" name="domain_list">
<tr><td><a href="adminMenu.do?method=in&amp;domain=<bean:write name="d" property="domain"/>"><bean:write name="d" property="domain"/></a></td>
<td><bean:write name="d" property="description"/></td>
<td><bean:write name="d" property="prefix"/></td>
<td><bean:write name="d" property="suffix"/></td>
<td><bean:write name="d" property="quotaString"/></td>
<logic:equal name="d" property="quotaValid" value="true"><td><bean:write name="d" property="usedString"/></td></logic:equal>
<td><form action="domainList.do" method="post"><input type="hidden" name="method" value="changeActive">
<input type="hidden" name="domain" value="<bean:write name="d" property="domain"/>">
<logic:equal name="d" property="active" value="true">有効 <input type="hidden" name="active" value="false"><input type="submit" value="停止"></logic:equal>
<logic:notEqual name="d" property="active" value="true">停止中 <input type="hidden" name="active" value="true"><input type="submit" value="再開"></logic:notEqual></form></td>
<td><form action="domainList.do" method="post"><input type="hidden" name="method" value="delete">
<input type="hidden" name="domain" value="<bean:write name="d" property="domain"/>"><input type="submit" value="削除"></form></td></tr>
</logic:iterate>
</table>
<h2>ドメインの追加</h2>
<form action="domainList.do" method="post"><input type="hidden" name="method" value="add">
ドメイン <input type="text" name="domain">
説明 <input type="text" name="description">
<logic:equal name="domain_info" property="virtdomains" value="false">接頭辞 <input type="text" name="prefix" size="8">
接尾辞 <input type="text" name="suffix" size="8"></logic:equal>
容量(KB、空欄は無制限) <input type="text" name="quota" size="8">
<input type="submit" value="追加">
</form>
