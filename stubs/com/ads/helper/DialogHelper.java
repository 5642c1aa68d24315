// Stand-in for the ads helper's dialogs, without ads: a permission dialog whose button calls the
// listener handed in, and an exit dialog whose button runs the registered exit handler.
package com.ads.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

public final class DialogHelper {

    private static Runnable exitHandler;

    public static void registerExitHandler(Activity activity, Runnable handler) {
        exitHandler = handler;
    }

    public static void showPermissionDialog(Activity activity, int requestCode,
                                            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("The app needs the permissions it asked for.")
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    public static void showDialog(FragmentManager fragmentManager) {
        new ExitDialog().show(fragmentManager, "exit");
    }

    public static class ExitDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage("Exit?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (exitHandler != null) exitHandler.run();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
