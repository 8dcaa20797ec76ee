/*
 * Asks for a new folder name inside folderPath and shows a live preview of the full path as the
 * user types. createDialog builds the views, wires the watcher and both buttons, and shows the
 * dialog itself, so callers do not call show separately. OK trims the name, checks it and, on
 * success, passes the name and full path to FileActionListener. Cancel only reports to the
 * listener.
 */
package com.dallavan.audiovideocutter.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.qb.ad.sdk.R;

public class CreateFolderDialog extends BaseDialog {
    private EditText nameInput;
    private TextView titleText;
    private TextView previewText;
    private Context context;
    private FileActionListener callback;
    private String initialName = null;
    private int mode;
    private String folderPath;
    private String secondaryName = null;

    /**
     * Sets neither context nor callback, which createDialog and both buttons use; those need the
     * five-argument constructor.
     */
    public CreateFolderDialog(Context context) {
        super(context);
    }

    /**
     * folderPath is joined to the name without a separator. With folderPath /sdcard/Out/ and the
     * name Clips, both the preview and the result read /sdcard/Out/Clips.
     */
    public CreateFolderDialog(Context context, FileActionListener callback, String initialName, String secondaryName, String folderPath) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.initialName = initialName;
        this.secondaryName = secondaryName;
        this.folderPath = folderPath;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_save_create_folder;
    }

    @Override
    public void createDialog() {
        super.createDialog();

        previewText = getView().findViewById(R.id.tv_preview);
        // The preview shows folderPath plus initialName, then plus the typed text after each edit.
        previewText.setText(context.getString(R.string.foler_will_be_create) + ": " + folderPath + initialName);

        titleText = getView().findViewById(R.id.save);
        titleText.setText(context.getString(R.string.create_new_folder));
        nameInput = getView().findViewById(R.id.edt_name_file);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setText(initialName);
        // Puts the cursor after the prefilled name, so typing extends it.
        nameInput.setSelection(nameInput.getText().length());
        // Keep the preview of the resulting folder path in sync with the typed name
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                previewText.setText(context.getString(R.string.foler_will_be_create) + ": " + folderPath + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getView().findViewById(R.id.btn_local_ok).setOnClickListener(this::onOkClicked);
        getView().findViewById(R.id.btn_local_cancel).setOnClickListener(this::onCancelClicked);
        // The window can be null. When it is present, the keyboard is asked to open together with
        // the dialog.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        show();
    }


    private void onOkClicked(View view) {
        createFolder();
    }

    private void onCancelClicked(View view) {
        cancelCreate();
    }

    /**
     * An empty name is reported through onEmptyName and a name with invalid characters through
     * onInvalidName. Only a valid name reaches onRenamed. In those two cases the dialog stays open.
     */
    private void createFolder() {
        String newName = nameInput.getText().toString().trim();

        if (newName.isEmpty()) {
            callback.onEmptyName();
            return;
        }
        if (AudioUtils.isInvalidFileName(newName)) {
            callback.onInvalidName();
            return;
        }

        // The field itself is extended, so after success folderPath holds the same full folder
        // path that is passed to onRenamed.
        folderPath += newName;
        callback.onRenamed(newName, folderPath);
        dismiss();
    }

    /**
     * Cancel reports onDialogDismiss and does not dismiss. The callback decides whether to close.
     */
    private void cancelCreate() {
        callback.onDialogDismiss();
    }
}
