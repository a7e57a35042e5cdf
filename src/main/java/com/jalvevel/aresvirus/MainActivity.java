/*
 * Unity activity for this channel that connects the game to the MiCommplatform SDK. On launch it
 * installs itself as the default uncaught-exception handler, then gates start-up on a terms
 * dialog; acceptance is stored as the av_loginaccept flag in the av_sdk preferences.
 * RequestPermission and the SDK's onUserAgreed run only once that flag is true. Public methods
 * offer login, payment, exit and fixed build settings from GameConfig. SDK results go back to
 * Unity through UnitySendMessage to the CSendMessageHelper object.
 */
package com.jalvevel.aresvirus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements Thread.UncaughtExceptionHandler { 
	private String 		m_szAccountName		=	"";			// 当前游戏账号名称
	/**
	 * No shown code assigns these two fields, so IsAdult stays true and GetLimitPlayTimeSecond
	 * returns 999999.
	 */
	private boolean     m_bIsAdult          = true;     // 当前账号是否成年
	private int         m_nPlayableSecond   = 999999;    // 当前账号可游戏时长[秒]
	private Thread.UncaughtExceptionHandler m_pDefaultHandler;	// 此前的全局异常处理

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler: uncaught exceptions on a worker thread are only
		// printed, those on the main thread are handed on to the previous handler.
		m_pDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		// On first launch the flag is false, so the dialog appears and RequestPermission below
		// returns without prompting; the prompt then comes from the agree click. On later launches
		// the dialog is skipped, onUserAgreed is called, and missing permissions are requested
		// here.
		RequestLoginAcceptAgreement();
		RequestPermission();

		init();
	}
		
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Tells the SDK that its main activity is gone.
		MiCommplatform.getInstance().onMainActivityDestory();
	}
	
	private void  init()
	{
		SharedPreferences shared = getSharedPreferences("av_sdk", MODE_PRIVATE);
		boolean loginaccept = shared.getBoolean("av_loginaccept", false);
	}

	private void RequestLoginAcceptAgreement()
	{

		String agreementLink = "<a href='https://www.publisher.example/service_agreement.html'>《星河互娱用户服务协议》</a>";
		String privacyLink = "<a href='https://www.publisher.example/privacy_policy.html'>《星河互娱隐私政策》</a>";

		try {
			final SharedPreferences shared = getSharedPreferences("av_sdk", MODE_PRIVATE);
			// The same key and preferences file are read by RequestPermission and init; the
			// default false means a fresh install has not agreed.
			boolean loginaccept = shared.getBoolean("av_loginaccept", false);
			if (!loginaccept) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("声明与条款");
				// Built as HTML so that the two anchor tags render as links; the
				// LinkMovementMethod set after show makes them clickable.
				String desc = "感谢您体验本游戏!<br>" +
						"本游戏客户端是由星河互娱运营的游戏类应用。请您开始游戏前仔细阅读并同意" + agreementLink + "和" + privacyLink + "，" +
						"我们将严格遵守相关法律法规和隐私政策以保护您的个人隐私。<br><br>";

				desc += "为了提供更好的游戏体验，需要联网以及调用您的如下权限，收集必要的信息：<br>";
				desc += "*获取手机信息权限用于登录及区分用户<br>";
				desc += "*获取外部存储权限用于保存用户账号、游戏数据<br>";


				desc += "如果您不同意调用以上必要权限或功能，不同意我们收集并使用以上信息，可能导致游戏无法正常运行，您可以选择前往【手机设置】→【权限管理】关闭授权以终止服务。";

				builder.setMessage(Html.fromHtml(desc));
				// The padding spaces widen the button labels.
				builder.setPositiveButton("               " + "同意" + "                ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is saved before RequestPermission reads it back, so the
						// permission prompt can appear right away.
						shared.edit().putBoolean("av_loginaccept", true).commit();
						RequestPermission();
						// The SDK learns of the agreement only after the user accepts.
						MiCommplatform.getInstance().onUserAgreed(MainActivity.this);
						init();
					}
				});
				builder.setNegativeButton("                " + "拒绝" + "               ", new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					public void onClick(DialogInterface dialog, int which) {

						// Rejecting opens a non-cancelable warning: one choice re-opens a new
						// agreement dialog by calling this method again, the other ends the
						// process with System.exit(0).
						AlertDialog warningDialog = new AlertDialog.Builder(MainActivity.this)
								.setTitle("警告")
								.setMessage("不同意声明内容的话，将无法进行游戏")
								.setPositiveButton("            " + "返回查看" + "            ", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										RequestLoginAcceptAgreement();
									}
								}).setNegativeButton("            " + "退出游戏" + "           ", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										System.exit(0);
									}
								}).setCancelable(false).create();
						warningDialog.show();
						warningDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#0AE2E7"));
						warningDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
						warningDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.parseColor("#D0D0D0"));
						warningDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
					}
				});
				// Non-cancelable, so the Back key or a touch outside cannot dismiss the dialog
				// without a choice.
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				// getButton returns the buttons only after show() has built the dialog, so styling
				// and the message lookup must follow show().
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#0AE2E7"));
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.parseColor("#D0D0D0"));
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
				TextView textView = dialog.findViewById(android.R.id.message);
				textView.setLinksClickable(true);
				textView.setClickable(true);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}

			// Path for an agreement accepted earlier, which tells the SDK again on each launch.
			if (loginaccept)
			{
				MiCommplatform.getInstance().onUserAgreed(this);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void OnSDKLoginCallback(String userId)
	{
		// Each callback calls a method by name on the Unity GameObject CSendMessageHelper, so
		// these strings must match the game side.
		UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKLoginCallback", userId);
	}
	
	private void OnSDKLogoutCallback()
	{		
		UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKLogoutCallback", "");
	}
	
	private void OnSDKBindAccountCallback()
	{
		UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKBindAccountCallback", "");
	}
	
	private void OnSDKSwitchAccountCallback()
	{
		UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKSwitchAccountCallback", "");
	}	
	
	private void OnSDKPaySuccCallback()
	{
		// Success and failure share one Unity method: "1" means success, and any other text is the
		// failure message.
		UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKPayCallback", "1");
	}

	private void OnSDKPayFailCallback()
	{
		UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnSDKPayCallback", "支付失败");
	}

	private void OnRequestExitGameByGame()
	{
		UnityPlayer.UnitySendMessage("CSendMessageHelper", "OnRequestExitGameByGame", "");
	}

	/**
	 * Fixed answers for this build: SDK login is offered, while the user center and logout are
	 * not.
	 */
	public boolean      CanLoginBySDK()
	{
		return true;
	}

	public boolean      CanShowUserCenter()
	{
		return false;
	}

	public boolean      CanShowLogout()
	{
		return false;
	}

	public int GetChannel()
	{
		return GameConfig.Game_Channel;
	}
	
	public boolean NeedShowPayType()
	{
		return false;
	}
	
	public String  GetBuglyAppID()
	{
		return GameConfig.HOTFIX_ID;
	}

	public int GetServerVersion()
	{
		return GameConfig.SERVER_VERSION;
	}

	public String GetVersionName()
	{
		// Joins the two config numbers, so 3 and 10 give "3.10"; this is separate from the package
		// version read by CAndroidUtil.
		return GameConfig.SERVER_VERSION + "." + GameConfig.GAME_VERSION;
	}
	
	public String GetServerIP_Enter()
	{
		return GameConfig.SERVER_IP_ENTER;
	}

	public boolean IsExistHotFixID()
	{
		// True only for a non-null, non-empty ID.
		return GameConfig.HOTFIX_ID != null &&  (!"".equals(GameConfig.HOTFIX_ID));
	}

	public boolean IsAdult()
	{
		return m_bIsAdult;
	}
	
	public int GetLimitPlayTimeSecond()
	{
		return m_nPlayableSecond;
	}

	public void ShowToast(String szText)
	{
		// Uses the application context, so the toast is not tied to this activity.
		Toast.makeText(getApplicationContext(),szText,Toast.LENGTH_SHORT).show();
	}

    private void RequestPermission()
    {
		SharedPreferences shared = getSharedPreferences("av_sdk", MODE_PRIVATE);
		boolean loginaccept = shared.getBoolean("av_loginaccept", false);
		if (loginaccept)
		{
			List<String> permissionList	=	new ArrayList<>();

			// Collects the permissions among the three that are not yet granted; if none are
			// missing, no dialog is shown.
			if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			{
				permissionList.add(Manifest.permission.READ_PHONE_STATE);
			}
			if (!permissionList.isEmpty())
			{
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("权限声明");
					builder.setMessage("游戏基本功能将使用您如下权限：\n·电话：获取设备标识码以识别玩家\n·存储：用于游戏的存档与读档\n拒绝权限会导致游戏无法正常运行");
					builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The list is rebuilt on click because grants may have changed while
							// the dialog was open.
							List<String> permissionList	=	new ArrayList<>();

							if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
							{
								permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
							}
							if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
							{
								permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							}
							if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
							{
								permissionList.add(Manifest.permission.READ_PHONE_STATE);
							}
							if (permissionList.size() > 0)
							{
								String[] permissions = permissionList.toArray(new String[permissionList.size()]);
								// Request code 1 tags the permission result.
								ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);
							}
						}
					});
					builder.create().show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}

    }
    
    public  void RequestPay( final String szParam, final int nPayType )
    {
		try
		{
			// szParam must be JSON with string cpOrderId and userInfo and an integer amount; a
			// missing or mistyped key throws JSONException, which is printed, and no pay callback
			// reaches Unity.
			JSONObject json = new JSONObject(szParam);
			String		cpOrderId   		= 	json.getString("cpOrderId");		// CP订单号
			String		userInfo 	= 	json.getString("userInfo");
			int			amount			= 	json.getInt("amount");				// 物品价格
			
			MiBuyInfo          buyInfo      = new MiBuyInfo();
			// 设置CpOrderID---CP订单号
			buyInfo.setCpOrderId(cpOrderId);
			// 设置CpUserInfo---用于回调通知字段
			buyInfo.setCpUserInfo(userInfo);
			// 设置Amount---物品价格
			buyInfo.setAmount(amount);
			// An empty Bundle is passed as the extra info.
			buyInfo.setExtraInfo(new Bundle());

			MiCommplatform.getInstance().miUniPay(MainActivity.this, buyInfo, new OnPayProcessListener()
			{
				public void finishPayProcess(int code)
				{
					// Only code 0 counts as a paid order; every other code goes to the failure
					// callback.
					if (code == 0)
					{
						OnSDKPaySuccCallback();
					}
					else
					{

						OnSDKPayFailCallback();
					}
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }

    public void RequestLogin(boolean autoGuestLogin)
    {
    	// Only a result code of 0 stores the nickname and sends the uid to Unity; any other code
    	// sends nothing.
    	MiCommplatform.getInstance().miLogin(MainActivity.this, new OnLoginProcessListener() 
		{
			public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) 
			{	   
				if (code == 0)
				{	
					String uid = miAccountInfo.getUid();	
					
					m_szAccountName	= miAccountInfo.getNikename();
					// The order is harmless: "".equals(null) is false, so a null nickname still
					// reaches the null check and gets the default name.
					if ("".equals(m_szAccountName) || m_szAccountName == null)
					{
						m_szAccountName	=	"小米玩家";
					}
					MainActivity.this.OnSDKLoginCallback(uid);
				}
			}
		});
    }

	public  String                GetAccountName()
	{
	    return m_szAccountName;
	}

    public boolean                IsBindedAccount()
	{
	    return true;
	}


    public  void                  RequestUpdateFromStore()
	{
		// Closes the activity, then ends the process.
		finish();
		System.exit(0);
	}

    public  void                  RequestExit()
	{
		MiCommplatform.getInstance().miAppExit(this, new OnExitListner() 
		{
			public void onExit(int code)
			{
				// Only code 10001 kills the process; any other code leaves the game running.
				if (code == 10001)
				{
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}
    
    public void OnServerLoginCallback(String szParam)
    {
    }

    public String GetSDKCheckLoginData()  
    {
    	// Produces {"uid":...,"session":...} from the SDK's current account; if the account info
    	// cannot be read, the catch returns "" instead.
    	JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("uid", MiCommplatform.getInstance().getMiAccountInfo().getUid());
            jsonObject.put("session", MiCommplatform.getInstance().getMiAccountInfo().getSessionId());
          
        }
        catch (Exception e)
        {
            return "";
        }
        return jsonObject.toString();
      
    }

    public String GetSDKRequestPayResultData()
    {
    	// Unlike the login data, a failure here still returns the JSON text, which is then an
    	// empty object "{}".
    	JSONObject jsonObject = new JSONObject();
        try 
        {
        	jsonObject.put("uid", MiCommplatform.getInstance().getMiAccountInfo().getUid());
        } 
        catch (Exception e) 
        {
		}
        return jsonObject.toString();
        

    }

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Printed for every thread before the main-thread check below.
		e.printStackTrace();
		// The main looper is dead now, so the previous handler ends the process as a crash.
		if (t == getMainLooper().getThread() && m_pDefaultHandler != null) {
			m_pDefaultHandler.uncaughtException(t, e);
		}
	}
}
