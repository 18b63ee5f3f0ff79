<h1>ヘルプ：ドメイン一覧</h1>
<ul>
<li>ドメイン名を押すと、そのドメインの管理メニューを開きます。</li>
<li>追加：メールボックスIDは「接頭辞 + ID + 接尾辞」になります。容量(KB)を空欄にすると無制限です。</li>
<logic:equal name="help_info" property="virtdomains" value="true">
<li>virtdomains が有効なため、接尾辞は「@ドメイン」になり、接頭辞は付きません。</li>
</logic:equal>
<li>削除：管理者・メールボックス・メールアドレスが残っているドメインは削除できません。</li>
<li>停止：停止中のドメインは状態が「停止中」になります。管理ドメインは停止できません。</li>
</ul>
<p><a href="javascript:history.back()">戻る</a></p>
