/*
 * Compile-time build settings: version numbers, channel, entry server and hotfix ID, which
 * MainActivity returns through its getters.
 */
package com.jalvevel.aresvirus;

public class GameConfig {
	//---------------------------------------------------------游戏配置
	//游戏版本号
	public  static final int GAME_VERSION 		= 10; 

	//服务器版本号
	public  static final int SERVER_VERSION     = 3;

	//渠道号
	public  static final int Game_Channel 		= 121;

  	//渠道入口服务器IP地址		
	public  static final String  SERVER_IP_ENTER  = "http://game-server.example:61245";

	/**
	 * Empty here, so IsExistHotFixID reports false and GetBuglyAppID returns "".
	 */
	public	static final String	HOTFIX_ID			= "";

}
