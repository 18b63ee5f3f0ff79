<h1>ヘルプ：エイリアス</h1>
<ul>
<li>システム全体のエイリアス（aliases）です。転送先はコンマで区切って複数指定できます。</li>
<li>同じユーザは登録できません。変更は転送先だけです。</li>
</ul>
<p><a href="javascript:history.back()">戻る</a></p>
