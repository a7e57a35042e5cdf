/*
 * Drives a full launch of MainActivity through create, start and resume. It then prints the
 * content view's class, the latest dialog's title and message, and its two button labels, negative
 * first. It asserts nothing, so it fails only when a call throws, for example when no dialog was
 * shown.
 */
package com.jalvevel.aresvirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts MainActivity as the phone's launcher does and prints what the screen shows. Outside
 * surefire's test names: run it with -Dtest=Launch (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Screen: " + shadowOf(activity).getContentView().getClass().getName());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		// The dialog's text sits in the platform's android.R.id.message view, so it is read from
		// that view and not from the shadow.
		System.out.println(((TextView) dialog.findViewById(android.R.id.message)).getText());
		System.out.println("[" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString().trim() + "] ["
				+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().trim() + "]");
	}
}
