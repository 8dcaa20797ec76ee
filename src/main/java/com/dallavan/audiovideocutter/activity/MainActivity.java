package com.dallavan.audiovideocutter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dallavan.audiovideocutter.fragment.HomeFragment;
import com.dallavan.audiovideocutter.utils.PermissionUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.qb.ad.sdk.R;

/**
 * The start: tool screens stack in view_container1 over the home screen, and the video player
 * opens in view_container above them.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * StudioAudioFragment asks for the write-settings permission with this code.
     */
    public static final int REQUEST_WRITE_SETTING = 323;

    /**
     * What the screens last reported. No ads hang on these reports here, so the activity only
     * keeps them.
     */
    private boolean toolOpened = false;
    private boolean mainViewVisible = true;
    private boolean fileSaved = false;
    private boolean ringtoneChanged = false;
    private boolean folderPickerShown = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cutters and mergers run the binary that this unpacks into the app's files.
        try {
            // The binary has to be on disk before any tool runs FFmpeg, so it is unpacked once
            // here, ahead of every screen.
            FFmpeg.getInstance(this).loadBinary(new LoadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            // A device that can't run the binary is only logged, and the activity still opens.
            e.printStackTrace();
        }
        // After a restore the fragment manager brings its screens back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_container1, HomeFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super passes the result on to a fragment that asked through its own requestPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Write-settings results go to the studio as a broadcast, and the rest go through
        // PermissionUtils.
        if (requestCode == REQUEST_WRITE_SETTING) {
            // The grant is not read here: the same broadcast goes out whether the permission was
            // granted or not.
            sendBroadcast(new Intent("action_request_write_setting"));
        } else {
            // The tool that asked opens from HomeFragment.onPermissionGranted.
            PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // super passes the result on to a fragment that started the request itself.
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the write-settings screen: the studio retries the ringtone, granted or not.
        if (requestCode == REQUEST_WRITE_SETTING) {
            sendBroadcast(new Intent("action_request_write_setting"));
        }
    }

    public void onFragmentOpened(boolean opened) {
        // Each report replaces the last, and no method of this class reads these flags back.
        toolOpened = opened;
    }

    public void setMainViewVisible(boolean visible) {
        mainViewVisible = visible;
    }

    /**
     * Told true after a cut or merge has written its file, and false as the cut picks its folder.
     */
    public void setFileSaved(boolean saved) {
        fileSaved = saved;
    }

    public void onRingtoneChanged(boolean changed) {
        ringtoneChanged = changed;
    }

    public void setFolderPickerShown(boolean shown) {
        folderPickerShown = shown;
    }
}
