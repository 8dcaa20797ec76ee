/*
 * Base for the app's popup dialogs. A subclass names its layout through getLayoutResId, and
 * createDialog inflates that layout into a new AlertDialog. getView and getDialog return null, and
 * show and dismiss throw, until createDialog has run.
 */
package com.dallavan.audiovideocutter.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseDialog {
    private Context context;
    private AlertDialog.Builder builder;
    private View view;
    private AlertDialog dialog;

    public BaseDialog(Context context) {
        this.context = context;
    }

    public void createDialog() {
        view = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        builder = new AlertDialog.Builder(context);
        builder.setView(view);
        dialog = builder.create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public View getView() {
        return view;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public abstract int getLayoutResId();
}
