<h1>エイリアス</h1>
<p><a href="adminMenu.do?method=in&amp;domain=<bean:write name="ticket" property="domain"/>">メニューへ</a> | <a href="help.do?help=aliases">ヘルプ</a></p>
<table border="1">
<tr><th>ユーザ</th><th>転送先</th><th>更新日</th><th>削除</th></tr>
<logic:iterate id="alias" name="aliases">
<tr><td><bean:write name="alias" property="user"/></td>
<td><form action="aliases.do" method="post"><input type="hidden" name="method" value="update">
<input type="hidden" name="user" value="<bean:write name="alias" property="user"/>">
<input type="text" name="destination" size="40" value="<bean:write name="alias" property="destination"/>"><input type="submit" value="変更"></form></td>
<td><bean:write name="alias" property="modified" format="yyyy/MM/dd HH:mm"/></td>
<td><form action="aliases.do" method="post"><input type="hidden" name="method" value="delete">
<input type="hidden" name="user" value="<bean:write name="alias" property="user"/>"><input type="submit" value="削除"></form></td></tr>
</logic:iterate>
</table>
<h2>エイリアスの追加</h2>
<form action="aliases.do" method="post"><input type="hidden" name="method" value="add">
ユーザ <input type="text" name="user"> 転送先（コンマ区切り） <input type="text" name="destination" size="40">
<input type="submit" value="追加">
</form>
