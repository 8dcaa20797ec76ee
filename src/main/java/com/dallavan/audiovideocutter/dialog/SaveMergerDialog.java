/*
 * Prompts for the name of merged output and shows a save location chosen elsewhere, which the
 * caller writes in with setLocationText. createDialog builds the dialog, wires it and shows it.
 * setLocationText and isShowing use the views and dialog that createDialog creates, so they must
 * be called after it.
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
 * Save dialog for merged output. The folder icon reports to MergerListener.onFolderClick, and the OK
 * and cancel outcomes go to FileActionListener.
 */
public class SaveMergerDialog extends BaseDialog implements View.OnClickListener {
    private EditText nameInput;
    private TextView saveLocationText;
    private Context context;
    private FileActionListener callback;
    private MergerListener listener;
    private String initialName = null;
    private int mode;
    private String hint = null;
    private TextView titleText;

    public SaveMergerDialog(Context context, FileActionListener callback, String currentName, MergerListener listener) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.initialName = currentName;
        this.hint = hint;
        this.listener = listener;
    }

    /**
     * True only while the built AlertDialog is on screen. Before createDialog there is no dialog,
     * so the call throws.
     */
    public boolean isShowing(){
        if (getDialog().isShowing()) return true;
        return false;
    }
    @Override
    public int getLayoutResId() {
        return R.layout.dialog_save_merger;
    }

    /**
     * Replaces the save location shown to the user; the label exists only after createDialog.
     */
    public void setLocationText(String path) {
        saveLocationText.setText(path);
    }

    @Override
    public void createDialog() {
        super.createDialog();
        getView().findViewById(R.id.iv_folder).setOnClickListener(this);
        saveLocationText = getView().findViewById(R.id.tv_local_save);
        nameInput = getView().findViewById(R.id.edt_name_file);
        nameInput.setText(initialName);
        nameInput.setSelection(nameInput.getText().length());
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setSelection(nameInput.getText().toString().length());
        getView().findViewById(R.id.btn_local_ok).setOnClickListener(this::onOkClicked);
        getView().findViewById(R.id.btn_local_cancel).setOnClickListener(this::onCancelClicked);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        show();
    }


    private void onOkClicked(View view) {
        saveMerger();
    }

    private void onCancelClicked(View view) {
        cancelMerge();
    }

    private void saveMerger() {
        // As in SaveFileDialog, the dialog closes before validation, so an empty or invalid name
        // still closes it.
        dismiss();
        String newName = nameInput.getText().toString().trim();
        if (newName.isEmpty() || newName.matches("")) {
            callback.onEmptyName();
            return;
        }
        if (AudioUtils.isInvalidFileName(newName)) {
            callback.onInvalidName();
            return;
        }

        // The same trimmed name is passed as both arguments.
        callback.onRenamed(nameInput.getText().toString().trim(), nameInput.getText().toString().trim());
    }

    /**
     * Cancel does not dismiss the dialog; closing is left to onDialogDismiss.
     */
    private void cancelMerge() {
        callback.onDialogDismiss();
    }

    /**
     * The folder icon is the only view that has this class as its click listener, so every call
     * here means the folder was tapped.
     */
    @Override
    public void onClick(View v) {
        listener.onFolderClick();
    }

    public interface MergerListener {
        void onFolderClick();
    }
}
