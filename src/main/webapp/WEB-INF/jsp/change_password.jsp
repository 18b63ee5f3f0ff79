<h1>パスワード設定</h1>
<logic:present name="target_ticket">
<p>管理者：<bean:write name="target_ticket" property="id"/>@<bean:write name="target_ticket" property="domain"/></p>
<form action="changePassword.do" method="post">
新しいパスワード <input type="password" name="password">
<input type="submit" value="設定">
<input type="submit" name="org.apache.struts.taglib.html.CANCEL" value="キャンセル">
</form>
</logic:present>
