<h1>ヘルプ：メールボックス一覧</h1>
<ul>
<li>メールボックスIDは「<bean:write name="help_info" property="prefix"/>ID<bean:write name="help_info" property="suffix"/>」になります。
例：taro と入力すると <bean:write name="help_info" property="prefix"/>taro<bean:write name="help_info" property="suffix"/></li>
<li>追加すると、同じ名前のメールアドレス「taro<bean:write name="help_info" property="sampleAddress"/>」も作られます。</li>
<logic:equal name="help_info" property="virtdomains" value="true">
<li>virtdomains が有効なため、IDには「@ドメイン」が付きます。</li>
</logic:equal>
<li>容量はKB単位です。空欄または数字以外は無制限です。</li>
<logic:equal name="help_info" property="quota" value="true">
<li>ドメインに容量があるときは、割当可能な範囲で容量を指定してください。使用量は 使用/容量(割合) です。</li>
</logic:equal>
<li>停止したメールボックスは状態が「停止中」になります。</li>
</ul>
<p><a href="javascript:history.back()">戻る</a></p>
