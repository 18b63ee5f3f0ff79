<h1>メールアドレス一覧 (<bean:write name="domain_info" property="domain"/>)</h1>
<p><a href="adminMenu.do?method=in&amp;domain=<bean:write name="domain_info" property="domain"/>">メニューへ</a> | <a href="help.do?help=map">ヘルプ</a></p>
<table border="1">
<tr><th>アドレス</th><th>名前</th><th>配送先</th><th>配送先の追加</th><th>状態</th><th>削除</th></tr>
<logic:iterate id="a" name="addresses">
<tr><td><bean:write name="a" property="address"/></td><td><bean:write name="a" property="name"/></td>
<td><logic:iterate id="m" name="a" property="mailboxList">
<form action="virtualMapList.do" method="post"><input type="hidden" name="method" value="deleteMailbox">
<input type="hidden" name="domain" value="<bean:write name="a" property="domain"/>">
<input type="hidden" name="address" value="<bean:write name="a" property="address"/>">
<input type="hidden" name="id" value="<bean:write name="m" property="id"/>"><bean:write name="m" property="id"/> <input type="submit" value="外す"></form>
</logic:iterate></td>
<td><form action="virtualMapList.do" method="post"><input type="hidden" name="method" value="addMailbox">
<input type="hidden" name="address" value="<bean:write name="a" property="address"/>">
<select name="id"><option value=""></option><logic:iterate id="r" name="a" property="restMailboxList"><option><bean:write name="r"/></option></logic:iterate></select>
その他 <input type="text" name="id_address" size="12"><input type="submit" value="追加"></form></td>
<td><form action="virtualMapList.do" method="post"><input type="hidden" name="method" value="changeActive">
<input type="hidden" name="address" value="<bean:write name="a" property="address"/>">
<logic:equal name="a" property="active" value="true">有効 <input type="hidden" name="active" value="false"><input type="submit" value="停止"></logic:equal>
<logic:notEqual name="a" property="active" value="true">停止中 <input type="hidden" name="active" value="true"><input type="submit" value="再開"></logic:notEqual></form></td>
<td><form action="virtualMapList.do" method="post"><input type="hidden" name="method" value="delete">
<input type="hidden" name="domain" value="<bean:write name="a" property="domain"/>">
<input type="hidden" name="address" value="<bean:write name="a" property="address"/>"><input type="submit" value="削除"></form></td></tr>
</logic:iterate>
</table>
<h2>メールアドレスの追加</h2>
<form action="virtualMapList.do" method="post"><input type="hidden" name="method" value="add">
<input type="hidden" name="domain" value="<bean:write name="null_address_info" property="domain"/>">
アドレス <input type="text" name="address"><logic:equal name="domain_info" property="admin" value="false">@<bean:write name="domain_info" property="domain"/></logic:equal>
名前 <input type="text" name="name">
メールボックス <select name="id"><option value=""></option><logic:iterate id="r" name="null_address_info" property="restMailboxList"><option><bean:write name="r"/></option></logic:iterate></select>
その他の配送先 <input type="text" name="id_address">
<input type="submit" value="追加">
</form>
