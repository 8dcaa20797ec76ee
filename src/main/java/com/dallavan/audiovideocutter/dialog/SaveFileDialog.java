/*
 * Prompts for a file name under a title supplied by the caller, with the current name prefilled
 * and the cursor at its end. createDialog inflates the layout, wires both buttons and shows the
 * dialog in one call.
 */
package com.dallavan.audiovideocutter.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.qb.ad.sdk.R;

/**
 * Name prompt with a custom title. Its outcome mapping is the same as SaveMergerDialog: empty goes
 * to onEmptyName, invalid to onInvalidName, valid to onRenamed, and cancel to onDialogDismiss.
 */
public class SaveFileDialog extends BaseDialog {
    private EditText nameInput;
    private Context context;
    private FileActionListener callback;
    private String initialName = null;
    private int mode;
    private String title = null;
    private TextView titleText;

    public SaveFileDialog(Context context, FileActionListener callback, String currentName, String title) {
        super(context);
        this.context = context;
        this.callback = callback;
        initialName = currentName;
        this.title = title;
    }

    @Override
    public void createDialog() {
        super.createDialog();

        titleText = getView().findViewById(R.id.save);
        titleText.setText(title);
        nameInput = getView().findViewById(R.id.edt_name_file);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setText(initialName);
        nameInput.setSelection(nameInput.getText().length());
        getView().findViewById(R.id.btn_local_ok).setOnClickListener(this::onOkClicked);
        getView().findViewById(R.id.btn_local_cancel).setOnClickListener(this::onCancelClicked);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        show();
    }


    private void onOkClicked(View view) {
        saveFile();
    }

    private void onCancelClicked(View view) {
        cancel();
    }

    private void saveFile() {
        // The dialog closes before the name is checked, so every OK press closes it, including one
        // that reports an empty or invalid name.
        dismiss();
        String newName = nameInput.getText().toString().trim();

        if (newName.isEmpty()) {
            callback.onEmptyName();
            return;
        }
        if (AudioUtils.isInvalidFileName(newName)) {
            callback.onInvalidName();
            return;
        }

        // Both arguments carry the same trimmed text; no separate path is built here.
        callback.onRenamed(nameInput.getText().toString().trim(), nameInput.getText().toString().trim());
    }

    /**
     * Unlike OK, cancel does not dismiss the dialog; onDialogDismiss has to close it if needed.
     */
    private void cancel() {
        callback.onDialogDismiss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_save_file;
    }
}
