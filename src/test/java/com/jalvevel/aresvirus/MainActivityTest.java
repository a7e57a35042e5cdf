/*
 * Checks MainActivity under Robolectric: the agreement and permission dialogs at launch, sign-in
 * and payment through the game-center SDK, the exit paths, the settings the game reads, toasts,
 * teardown and the uncaught-exception handler. SDK calls and messages to the game are observed
 * through ShadowLog, under the tags MiCommplatform and Unity. Dialog buttons are pressed through
 * click, which drains the main looper so the next dialog exists before it is fetched. exitStatus
 * traps calls to System.exit.
 */
package com.jalvevel.aresvirus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Before
	public void freshSdk() throws Exception
	{
		// The SDK stand-in is a process-wide singleton: each test starts signed out and unpaid.
		Field instance = MiCommplatform.class.getDeclaredField("sInstance");
		// The field is private, so access checks must be lifted before it can be written.
		instance.setAccessible(true);
		// With the static set to null, the next getInstance builds a new object, so a pay code
		// changed by reflection in one test does not reach the next.
		instance.set(null, null);
	}

	@Test
	public void firstLaunchShowsTheAgreementOverThePlayer()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertTrue(dialog.isShowing());
		assertEquals("声明与条款", shadowOf(dialog).getTitle().toString());
		// Not cancelable: back or an outside tap cannot dismiss it, so the player must press one
		// of the two buttons.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("同意", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().trim());
		assertEquals("拒绝", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString().trim());
		TextView message = dialog.findViewById(android.R.id.message);
		// A LinkMovementMethod makes the links in the message text tappable.
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		assertTrue(message.getText().toString().contains("《星河互娱隐私政策》"));
		// The player is already the content view behind the dialog, and the SDK is told nothing
		// until the user agrees.
		assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
		assertTrue(sdkCalls().isEmpty());
	}

	@Test
	public void laterLaunchSkipsTheAgreementAndAsksOnlyForMissingPermissions()
	{
		// Writing the flag that the agree button stores stands for an earlier acceptance. The
		// launch then informs the SDK at once and goes straight to the permission dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("av_sdk", Context.MODE_PRIVATE).edit().putBoolean("av_loginaccept", true).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertEquals("权限声明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(List.of("onUserAgreed"), sdkCalls());

		// Clearing the recorded dialogs lets the null check below show that a launch with all
		// three permissions granted opens no dialog at all.
		ShadowAlertDialog.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void agreeStoresTheFlagAndRequestsTheMissingPermissions()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertTrue(activity.getSharedPreferences("av_sdk", Context.MODE_PRIVATE).getBoolean("av_loginaccept", false));
		assertEquals(List.of("onUserAgreed"), sdkCalls());
		AlertDialog permissions = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("权限声明", shadowOf(permissions).getTitle().toString());

		// A grant while the dialog is open leaves that permission out of the request.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		click(permissions, DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		// Only the two storage permissions remain, in this order, because the phone-state grant
		// happened before the click.
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				request.requestedPermissions);
	}

	@Test
	public void refuseWarnsThenReturnsToTheAgreementOrExits()
	{
		Robolectric.setupActivity(MainActivity.class);
		// Refusing does not close the app; it opens a warning that cannot be cancelled.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("警告", shadowOf(warning).getTitle().toString());
		assertFalse(shadowOf(warning).isCancelable());

		// The warning's positive button leads back to the agreement.
		click(warning, DialogInterface.BUTTON_POSITIVE);
		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("声明与条款", shadowOf(agreement).getTitle().toString());

		click(agreement, DialogInterface.BUTTON_NEGATIVE);
		// A second refusal shows the warning again. Its negative button exits with status 0, which
		// exitStatus traps instead of letting the JVM stop.
		assertEquals(0, exitStatus(() -> click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE)));
	}

	@Test
	public void loginSendsTheUidAndFillsTheAccountData() throws Exception
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Before sign-in, the login data is an empty string while the pay result data is an empty
		// JSON object, so the two getters differ on their empty value.
		assertEquals("", activity.GetSDKCheckLoginData());
		assertEquals("{}", activity.GetSDKRequestPayResultData());

		activity.RequestLogin(false);
		// Sign-in creates the account during the call, so the uid can only be read back
		// afterwards.
		String uid = MiCommplatform.getInstance().getMiAccountInfo().getUid();
		// The uid reaches the game as the message of CSendMessageHelper's OnSDKLoginCallback.
		assertEquals(List.of(uid), sent("OnSDKLoginCallback"));
		// A fixed display name is expected even though the signed-in account's nickname is empty.
		assertEquals("小米玩家", activity.GetAccountName());
		JSONObject login = new JSONObject(activity.GetSDKCheckLoginData());
		assertEquals(uid, login.getString("uid"));
		assertEquals(MiCommplatform.getInstance().getMiAccountInfo().getSessionId(), login.getString("session"));
		// Sign-in also fills the pay result data, which now carries the same uid.
		assertEquals(uid, new JSONObject(activity.GetSDKRequestPayResultData()).getString("uid"));
	}

	@Test
	public void payReportsFailureSuccessAndNothingForBadParameters() throws Exception
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		String order = "{\"cpOrderId\":\"A1\",\"userInfo\":\"u\",\"amount\":6}";
		// The pay code is still unset, so this valid order is reported as failed.
		activity.RequestPay(order, 0);
		activity.RequestPay("not json", 0);
		activity.RequestPay("{\"cpOrderId\":\"A1\",\"amount\":6}", 0);
		// Text that is not JSON, and an order with no userInfo, send no callback at all, so the
		// three calls log only one failure.
		assertEquals(List.of("支付失败"), sent("OnSDKPayCallback"));

		Field payCode = MiCommplatform.class.getDeclaredField("mPayCode");
		payCode.setAccessible(true);
		// Setting the private pay code to 0 on the live instance makes the next payment succeed.
		payCode.setInt(MiCommplatform.getInstance(), 0);
		activity.RequestPay(order, 0);
		// Messages pile up within a test, so the list holds the earlier failure and then the
		// success, which reaches the game as "1".
		assertEquals(List.of("支付失败", "1"), sent("OnSDKPayCallback"));
	}

	@Test
	public void exitKillsTheProcess()
	{
		Robolectric.setupActivity(MainActivity.class).RequestExit();
		// Robolectric records the kill of this pid instead of performing it, so the test can check
		// it afterwards.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void updateFromStoreFinishesAndExits()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The store update both finishes the activity and calls System.exit(0). Trapping the exit
		// lets the isFinishing check run afterwards.
		assertEquals(0, exitStatus(activity::RequestUpdateFromStore));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsReadByTheGame()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Each of these is expected to be a fixed value. For example, the play limit of 999999
		// seconds is about 11.6 days.
		assertEquals(121, activity.GetChannel());
		assertEquals("3.10", activity.GetVersionName());
		assertEquals(3, activity.GetServerVersion());
		// The address is compared with the GameConfig constant, so changing the address needs no
		// change to this test.
		assertEquals(GameConfig.SERVER_IP_ENTER, activity.GetServerIP_Enter());
		assertEquals("", activity.GetBuglyAppID());
		assertFalse(activity.IsExistHotFixID());
		assertTrue(activity.CanLoginBySDK());
		assertFalse(activity.CanShowUserCenter());
		assertFalse(activity.CanShowLogout());
		assertFalse(activity.NeedShowPayType());
		assertTrue(activity.IsAdult());
		assertEquals(999999, activity.GetLimitPlayTimeSecond());
		assertTrue(activity.IsBindedAccount());
	}

	@Test
	public void showToastShowsTheText()
	{
		Robolectric.setupActivity(MainActivity.class).ShowToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void destroyTellsTheSdk()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup runs create through resume, and destroy runs pause, stop and destroy. On this
		// first launch, with no agreement yet, the destroy notice is the only thing logged to the
		// SDK.
		controller.destroy();
		assertEquals(List.of("onMainActivityDestory"), sdkCalls());
	}

	@Test
	public void uncaughtExceptionOnAWorkerIsOnlyPrintedAndOnTheMainThreadHandedOn() throws Exception
	{
		List<Throwable> handedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The recording handler is installed before the activity starts, so the activity takes it
		// as the handler that main-thread errors are passed on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try
		{
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			// Starting the activity makes it the default handler for every thread.
			assertSame(activity, Thread.getDefaultUncaughtExceptionHandler());
			Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
			thread.start();
			// join ensures the worker has died, and its exception has been handled, before the
			// list is checked.
			thread.join();
			// The activity only prints a worker's exception, so nothing reaches the recording
			// handler.
			assertTrue(handedOn.isEmpty());

			IllegalStateException onMain = new IllegalStateException("main");
			// Passing the main looper's thread makes the activity treat the error as a main-thread
			// error and hand it on.
			activity.uncaughtException(Looper.getMainLooper().getThread(), onMain);
			assertEquals(List.of(onMain), handedOn);
		}
		finally
		{
			// Restoring the handler keeps the activity from catching errors of later tests in the
			// same JVM.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	private static void click(AlertDialog dialog, int button)
	{
		// A real click runs the dialog's listener, which may show the next dialog through the main
		// looper.
		dialog.getButton(button).performClick();
		// Running the looper until idle ensures any dialog posted by the click exists before the
		// caller fetches the latest one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the SDK stand-in was told, in order. */
	private static List<String> sdkCalls()
	{
		List<String> calls = new ArrayList<>();
		// Each item's message is the name of the SDK method called, so the list follows call
		// order; Robolectric clears ShadowLog between tests.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiCommplatform"))
		{
			calls.add(item.msg);
		}
		return calls;
	}

	/** The messages Unity's "CSendMessageHelper" received for one method. */
	private static List<String> sent(String method)
	{
		// Messages are logged as object.method: message, so removing this prefix leaves the text.
		// For example, "CSendMessageHelper.OnSDKPayCallback: 1" gives "1".
		String prefix = "CSendMessageHelper." + method + ": ";
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			if (item.msg.startsWith(prefix))
			{
				messages.add(item.msg.substring(prefix.length()));
			}
		}
		return messages;
	}

	/**
	 * System.exit runs the manager's exit check and lets a SecurityException from it escape, so
	 * this subclass carries the status out to exitStatus.
	 */
	private static class Exit extends SecurityException
	{
		final int status;

		Exit(int status)
		{
			this.status = status;
		}
	}

	/** Runs the action with System.exit trapped, and gives the status it exited with. */
	@SuppressWarnings("removal")
	private static int exitStatus(Runnable action)
	{
		SecurityManager previous = System.getSecurityManager();
		// checkPermission is emptied so every other check passes and only exiting is blocked while
		// the action runs.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new Exit(status);
			}
		});
		try
		{
			action.run();
		}
		catch (Exit e)
		{
			// An Exit means the action called System.exit, and its status is returned, for example
			// 0 for the store update.
			return e.status;
		}
		finally
		{
			// The earlier manager comes back even when the action throws, so later tests run
			// without the trap.
			System.setSecurityManager(previous);
		}
		// Returning normally means the action never exited, which fails the test; fail throws, so
		// -1 is never returned.
		fail("did not exit");
		return -1;
	}
}
