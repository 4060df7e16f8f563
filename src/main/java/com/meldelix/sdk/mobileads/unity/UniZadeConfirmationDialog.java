package com.meldelix.sdk.mobileads.unity;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Collections;

import org.json.JSONObject;

/**
 * A prompt with a confirm and a dismiss button. The button pressed reaches Unity as
 * OnConfirmationDialogConfirmed or OnConfirmationDialogDismissed, with this dialog's hashCode; back
 * does not close it, so Unity always gets one of the two.
 */
public class UniZadeConfirmationDialog extends AlertDialog implements UniZadeUnityNativeInterface {
    public UniZadeConfirmationDialog(Context context, String prompt, String confirmButtonLabel, String dismissButtonLabel) {
        super(context);
        setMessage(prompt);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, confirmButtonLabel, (dialog, which) -> send("OnConfirmationDialogConfirmed"));
        setButton(BUTTON_NEGATIVE, dismissButtonLabel, (dialog, which) -> send("OnConfirmationDialogDismissed"));
    }

    private void send(String message) {
        UniZadeUnityHelper.sendMessageInBackground(message, new JSONObject(Collections.singletonMap("hashCode", hashCode())));
    }
}
