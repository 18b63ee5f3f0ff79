package com.galranix.MailAdmin;

import java.util.List;

interface AliasesManager {

	/**
	 * エイリアスをユーザーをキーにしてリストに追加
	 * @param sUser　ユーザー
	 * @param sDestination　コンマ区切りの複数の転送先アドレス
	 */
	void addAlias(String sUser, String sDestination);

	/**
	 * エイリアスをユーザーをキーにして削除
	 * @param sUser　ユーザー
	 */
	void removeAlias(String sUser);

	/**
	 * エイリアス設定を変更
	 * @param sUser　ユーザー
	 * @param sDestination　コンマ区切りの複数の転送先アドレス
	 */
	void updateAlias(String sUser, String sDestination);

	/**
	 * エイリアスリスト取得
	 * @return getAliasList()
	 */
	List<AliasInfo> getAliasList();

	/**
	 * ユーザーからエイリアス情報を取得
	 * @param sUser　ユーザー
	 * @return AliasInfo　エイリアス情報
	 */
	AliasInfo getAliasInfo(String sUser);

	/**
	 * ユーザーのエイリアスが存在するかどうかの判定
	 * @param sUser　ユーザー
	 */
	boolean Exists(String sUser);

	/**
	 * エイリアス数を取得
	 * @return リスト内のエイリアスの数
	 */
	int getAliasNumber();
}
