package com.dallavan.audiovideocutter.callback;

/**
 * Outcome of the name dialogs (save, rename, create folder).
 */
public interface FileActionListener {
    /** The name is empty. */
    void onEmptyName();

    /** The name holds a character a file name can't hold. */
    void onInvalidName();

    /** A valid name was entered; the second value depends on the dialog. */
    void onRenamed(String name, String value);

    /** The Cancel button was pressed. */
    void onDialogDismiss();
}
