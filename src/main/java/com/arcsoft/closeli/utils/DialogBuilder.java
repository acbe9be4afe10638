package com.arcsoft.closeli.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.closeli.Logger;

import java.lang.reflect.Field;

/** Dialog helpers shared by the screens. */
public class DialogBuilder {
    private static final String TAG = "DialogBuilder";

    /** A builder for the app's alert dialogs. */
    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /** Shows the field's text in clear, or masks it as a password. */
    public static void setPasswordVisible(EditText editText, boolean visible) {
        int selection = editText.getSelectionEnd();
        if (visible) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (selection >= 0 && selection <= editText.length()) {
            editText.setSelection(selection);
        }
    }

    /**
     * Whether a button press may close the dialog. An alert dialog closes itself after a button's
     * listener returns; a dialog marked not closable stays open (for example to show a toast
     * about wrong input), until it is marked closable again.
     */
    public static void setDialogClosable(DialogInterface dialog, boolean closable) {
        if (!(dialog instanceof Dialog)) {
            return;
        }
        try {
            Field showing = Dialog.class.getDeclaredField("mShowing");
            showing.setAccessible(true);
            // The dialog skips its own dismissal while it believes it is not showing.
            showing.setBoolean(dialog, closable);
        } catch (Exception e) {
            Logger.warn(TAG, "cannot change whether the dialog closes: " + e);
        }
    }

    /** Drops a task that was posted to the view and has not run yet. */
    public static void cancel(View view, Runnable task) {
        if (view != null && task != null) {
            view.removeCallbacks(task);
        }
    }
}
