package com.meldalio.android.junior.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.meldalio.android.junior.R;

/**
 * Handles the sending of email and SMS and making phone calls.
 *
 */
public class ContactUtil {

	/**
	 * Helps to start an intend for sending an email.
	 *
	 * @param activity The calling activity.
	 * @param recipient Receiver of the email.
	 * @param subject Subject of the email.
	 * @param text Message of the email.
	 */
	public static void composeMail(Activity activity, String recipient, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This MIME type narrows the handlers to email apps. EXTRA_EMAIL takes an array even for a
		// single recipient.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);

		// Checking for a handler first shows a toast instead of letting startActivity throw when
		// no email app is installed.
		ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			Toast.makeText(activity, activity.getString(R.string.no_email_client_installed), Toast.LENGTH_SHORT).show();
		}
		else {
			activity.startActivity(intent);
		}
	}

	/**
	 * Shows a dialog to let the user either call the number or make no call.
	 *
	 * @param activity The calling activity.
	 * @param number Number to call.
	 */
	public static void call(Activity activity, final String number) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.make_call));
		// call_this_number is a format string that receives the number.
		builder.setMessage(String.format(activity.getString(R.string.call_this_number), number));
		builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// ACTION_CALL dials at once and needs the CALL_PHONE permission. Any failure,
					// such as a missing permission, is only printed.
					activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The negative button has no action, and the dialog closes on its own.
		builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}

    /**
     * Opens the SMS app with a recipient.
     *
     * @param activity The calling activity.
     * @param number Recipient of the SMS.
     */
	public static void composeSMS(Activity activity, String number) {
		composeSMS(activity, number, null);
	}

    /**
     * Opens the SMS app with a recipient and a text message.
     *
     * @param activity The calling activity.
     * @param number Recipient of the SMS.
     * @param message Body of the SMS.
     */
	public static void composeSMS(Activity activity, String number, String message) {
        Uri smsUri = Uri.parse("sms:" + number);
		Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
        // A null message leaves out the sms_body extra, so the SMS app opens with an empty text.
        if(message != null) {
            intent.putExtra("sms_body", message);
        }

		// Without an app for the sms URI, a toast says so, as composeMail does for email.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getString(R.string.sms_not_available_on_this_device), Toast.LENGTH_SHORT).show();
		}
	}
}
