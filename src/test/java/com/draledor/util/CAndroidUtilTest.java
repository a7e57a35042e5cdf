/*
 * Exercises the static helpers of CAndroidUtil and CAssetLoader under Robolectric. Each check
 * first sets the device state (clock, secure settings, clipboard) and then compares the helper's
 * result against it. The asset test starts MainActivity before it calls the loader.
 */
package com.draledor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.jalvevel.aresvirus.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CAndroidUtilTest
{
	@Test
	public void deviceClipboardHashAndVersionHelpers() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Advances by the gap to 3725400 ms, so elapsed time ends at that value whatever it was at
		// start. The helper is expected to give whole seconds, so 3725400 ms gives 3725.
		ShadowSystemClock.advanceBy(Duration.ofMillis(3725400 - SystemClock.elapsedRealtime()));
		assertEquals(3725, CAndroidUtil.GetTimeSincePhoneLaunch());

		assertEquals("5d41402abc4b2a76b9719d911017c592", CAndroidUtil.md5("hello"));
		// Empty input is expected to give an empty string, not the digest of zero bytes.
		assertEquals("", CAndroidUtil.md5(""));

		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", CAndroidUtil.GetAndroidId());
		assertEquals(Build.SERIAL, CAndroidUtil.GetSerialNumber());
		// The single ID is expected to be the digest of the Android ID followed by the serial,
		// here "a1b2c3" plus Build.SERIAL.
		assertEquals(CAndroidUtil.md5("a1b2c3" + Build.SERIAL), CAndroidUtil.GetDeviceSingleID());

		CAndroidUtil.copyTextToClipboard("邀请码 42");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// These are the same values MainActivityTest expects from the activity's own version
		// getters.
		assertEquals("3.10", CAndroidUtil.GetVersionName());
		assertEquals(10, CAndroidUtil.GetVersionCode());
	}

	@Test
	public void loadFileReadsAWholeAssetOfTheUnityActivity() throws Exception
	{
		Robolectric.setupActivity(MainActivity.class);
		byte[] expected = Files.readAllBytes(Paths.get("src/test/assets/data.bin"));
		assertArrayEquals(expected, CAssetLoader.LoadFile("data.bin"));
		// A name with no asset behind it is expected to give null rather than throw.
		assertNull(CAssetLoader.LoadFile("missing.bin"));
	}
}
