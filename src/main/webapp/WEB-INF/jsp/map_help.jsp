<h1>ヘルプ：メールアドレス一覧</h1>
<ul>
<li>メールアドレスごとに配送先のメールボックスを設定します。例：info<bean:write name="help_info" property="sampleAddress"/></li>
<li>配送先には、このドメインのメールボックスを選ぶか、「その他」に他のメールボックスやアドレスを入力します。</li>
<li>配送先をすべて外すと、そのメールアドレスは削除されます。同じアドレスは登録できません。</li>
</ul>
<p><a href="javascript:history.back()">戻る</a></p>
