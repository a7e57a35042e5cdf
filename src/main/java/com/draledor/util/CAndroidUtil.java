/*
 * Static helpers for device and app facts: seconds since boot, an MD5 device fingerprint,
 * clipboard copy and the package's version. Every call that needs a Context goes through
 * GetContext, which gets the application object by reflection and caches it in a static field.
 * GetDeviceSingleID combines GetSerialNumber and GetAndroidId and hashes the result through md5.
 * The two version getters share getPackageInfo.
 */
package com.draledor.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CAndroidUtil 
{
	/**
	 * Filled lazily by GetContext and null until the first lookup succeeds.
	 */
	private static Context		CONTEXT_INSTANCE			= null;
	
	/**
	 * 获取手机从开机到现在的时间
	 */
	public static int GetTimeSincePhoneLaunch()
	{
		// elapsedRealtime counts milliseconds since boot, including deep sleep; the integer
		// division truncates, so 90500 ms gives 90.
		return (int) (SystemClock.elapsedRealtime() / 1000);
	}
	
	public static String GetDeviceSingleID()
	{
		String androidID = "";
		String serial 	 = "";
		
		// Either lookup may throw; the empty catch keeps whatever was read before the failure, so
		// a serial alone can still be hashed.
		try
		{
			serial= GetSerialNumber();
			androidID = GetAndroidId();
		}
		catch (Exception e) 
		{
		}

		
		// The two parts are joined with no separator; when both are empty, md5 returns the empty
		// string rather than a hash.
		return md5(androidID + serial);
	}
	
	public static String GetAndroidId()
	{
		return Settings.Secure.getString(GetContext().getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	
	public static String GetSerialNumber()
	{
		return Build.SERIAL;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyTextToClipboard(String text) 
	throws Exception
	{
		ClipboardManager clipboard = (ClipboardManager) GetContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// The label "data" only describes the clip; the text argument is its content.
		ClipData textCd = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(textCd);        
	}
	
	public static String md5(String string) 
	{
        if (TextUtils.isEmpty(string)) 
        {
            return "";
        }
        
        try 
        {
            MessageDigest	md5 	= MessageDigest.getInstance("MD5");
            byte[] 			bytes	= md5.digest(string.getBytes());
            String 			result	= "";
            
            for (byte b : bytes) 
            {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes 255 and
                // gives "ff"; a one-digit result such as 10 gives "a", which is padded to "0a", so
                // the 16 digest bytes always give 32 lowercase hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) 
                {
                    temp = "0" + temp;
                }
                
                result += temp;
            }
            
            return result;
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        }
        
        return "";
    }
	
	public static String GetVersionName()
	{
		PackageInfo 	pi	=	getPackageInfo();
		return pi.versionName;
	}
	
	public static int GetVersionCode()
	{
		PackageInfo 	pi	=	getPackageInfo();
		return pi.versionCode;
	}
	
	private static PackageInfo getPackageInfo()
	{  
		Context         cx  =   CAndroidUtil.GetContext(); 
		PackageInfo 	pi 	= 	null;   
		
		try
		{  
			PackageManager pm 	= 	cx.getPackageManager();    
			// If this lookup throws, pi stays null and is returned as null.
			pi 					= 	pm.getPackageInfo(cx.getPackageName(), PackageManager.GET_CONFIGURATIONS);     
		} 
		catch (Exception e) 
		{     
			e.printStackTrace();  
		}
		
		return pi;
	}
	
	private static Context GetContext()
	{
		if (CONTEXT_INSTANCE == null) 
		{
			// Double-checked locking means only the first caller pays for the reflection; a failed
			// lookup leaves the field null, so the next call tries again.
			synchronized(CAndroidUtil.class)
			{
				if (CONTEXT_INSTANCE == null) 
				{
					try 
					{
						// currentActivityThread is static, hence invoke(null); getApplication on
						// the returned object yields the application Context without needing an
						// Activity.
						Class<?> 		activityThreadClass = Class.forName("android.app.ActivityThread");
						Method 			currentThread 		= activityThreadClass.getMethod("currentActivityThread");
						Object 			activityThread 		= currentThread.invoke(null);
						
						Method 			getApplication 		= activityThread.getClass().getMethod("getApplication");
						CONTEXT_INSTANCE 					= (Context) getApplication.invoke(activityThread);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
			
		}
		
		return CONTEXT_INSTANCE;
	}

}
