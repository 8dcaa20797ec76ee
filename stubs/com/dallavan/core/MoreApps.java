// Stand-in for the "more apps" service: shows a plain dialog.
package com.dallavan.core;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * Shows that more apps are not available here.
 */
public class MoreApps {

    public static void show(FragmentManager manager) {
        new MoreAppsDialog().show(manager, "more_apps");
    }

    public static class MoreAppsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("More apps")
                    .setMessage("More apps are not available here.")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
