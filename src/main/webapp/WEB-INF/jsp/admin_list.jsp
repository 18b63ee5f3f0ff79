<h1>管理者一覧 (<bean:write name="null_admin" property="domain"/>)</h1>
<p><a href="adminMenu.do?method=in&amp;domain=<bean:write name="null_admin" property="domain"/>">メニューへ</a> | <a href="help.do?help=admin">ヘルプ</a></p>
<table border="1">
<tr><th>ID</th><th>状態</th><th>作成日</th><th>更新日</th><th>削除</th></tr>
<logic:iterate id="admin" name="admins">
<tr><td><bean:write name="admin" property="id"/></td>
<td><logic:equal name="admin" property="active" value="true">有効</logic:equal><logic:notEqual name="admin" property="active" value="true">停止中</logic:notEqual></td>
<td><bean:write name="admin" property="created" format="yyyy/MM/dd HH:mm"/></td>
<td><bean:write name="admin" property="modified" format="yyyy/MM/dd HH:mm"/></td>
<td><form action="adminList.do" method="post"><input type="hidden" name="method" value="delete">
<input type="hidden" name="domain" value="<bean:write name="admin" property="domain"/>">
<input type="hidden" name="id" value="<bean:write name="admin" property="id"/>"><input type="submit" value="削除"></form></td></tr>
</logic:iterate>
</table>
<h2>管理者の追加</h2>
<form action="adminList.do" method="post"><input type="hidden" name="method" value="add">
<input type="hidden" name="domain" value="<bean:write name="null_admin" property="domain"/>">
ID <input type="text" name="id"> <input type="submit" value="追加（パスワード設定へ）">
</form>
