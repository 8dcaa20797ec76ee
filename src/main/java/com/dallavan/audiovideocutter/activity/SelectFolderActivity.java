package com.dallavan.audiovideocutter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dallavan.audiovideocutter.fragment.SelectFolderFragment;
import com.qb.ad.sdk.R;

/**
 * The folder picker as an activity: returns the folder SelectFolderFragment announces in the
 * "path_save_file" extra, or RESULT_CANCELED when closed without a choice.
 */
public class SelectFolderActivity extends AppCompatActivity {
    /**
     * Registered from onCreate to onDestroy, so a choice still finishes the activity while it is
     * paused.
     */
    private final BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFolderPickerClosed(intent);
        }
    };

    /**
     * "action_show_dialog_save" is the fragment's back arrow: no folder was chosen, and the
     * result stays RESULT_CANCELED.
     */
    private void onFolderPickerClosed(Intent intent) {
        // Only a chosen folder sets RESULT_OK. The extra is null if the broadcast carried none.
        if ("action_choose_folder".equals(intent.getAction())) {
            setResult(RESULT_OK, new Intent().putExtra("path_save_file", intent.getStringExtra("path_save_file")));
        }
        // Either action closes the picker.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main layout is reused for its view_container1 slot.
        setContentView(R.layout.activity_main);
        IntentFilter filter = new IntentFilter("action_choose_folder");
        filter.addAction("action_show_dialog_save");
        // Both actions come from SelectFolderFragment. The receiver must be unregistered in
        // onDestroy, or it leaks.
        registerReceiver(folderReceiver, filter);
        // Not on the back stack, so Back closes the activity with RESULT_CANCELED.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_container1, SelectFolderFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(folderReceiver);
        super.onDestroy();
    }
}
