<h1>MailAdmin ログイン</h1>
<form action="login.do" method="post">
<table>
<tr><th>ドメイン</th><td><input type="text" name="domain" value="<logic:present name="domain" scope="request"><bean:write name="domain" scope="request"/></logic:present><logic:notPresent name="domain" scope="request"><logic:present name="loginForm" scope="request"><bean:write name="loginForm" property="domain" scope="request"/></logic:present></logic:notPresent>"></td></tr>
<tr><th>ID</th><td><input type="text" name="id"></td></tr>
<tr><th>パスワード</th><td><input type="password" name="password"></td></tr>
</table>
<input type="submit" value="ログイン">
</form>
