/*
 * Lets the user preview a video, choose a start and end range in milliseconds, and export that
 * range with FFmpeg into a chosen folder without re-encoding. The VideoModel from the arguments
 * sets the bounds of both bars. The range bar's selected min and max are the shared state that the
 * step buttons, the player position callback, cut validation and export progress all read. A cut
 * checks the length and the file name, builds the output path, shows a cancellable progress dialog
 * and runs the command asynchronously. On success the file is recorded in the media store and the
 * local database, and the studio screen replaces this fragment. A broadcast receiver, registered
 * in setupViews and unregistered in onDestroy, updates the export folder, and a handler fades the
 * play button out two seconds after playback starts.
 */
package com.dallavan.audiovideocutter.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.adapter.MainPagerAdapter;
import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.custom.RangeSeekBar;
import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.FileRenamer;
import com.dallavan.audiovideocutter.utils.Logger;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.qb.ad.sdk.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The fragment is itself the click, long-click, seek-bar and file-action listener, so onClick and
 * onLongClick dispatch on the view id of whichever registered view fired.
 */
public class TrimVideoFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, FileActionListener {
    private static final String ZERO_TIME_TEXT = "00:00.0";
    private BetterVideoPlayer videoPlayer;
    private View controlView;
    private ImageView playButton;
    private Handler hideHandler;
    /**
     * Set true by showControls and false at the very start of hideControls, before the fade ends,
     * so it reports the intended state rather than what is on screen.
     */
    private boolean controlsVisible = true;
    /**
     * Set true in player callback f and false in callback b; onClick uses it so a tap after the
     * clip ends re-shows the button even when controlsVisible is already true.
     */
    private boolean videoFinished = false;
    private Handler uiHandler;
    private FFmpeg ffmpeg;
    private ProgressDialog savingDialog;
    private AlertDialog.Builder precisionDialogBuilder;
    private AlertDialog precisionDialog;
    private String extension;
    private RangeSeekBar rangeSeekBar;
    private EditText fileNameInput;
    private TextView startTimeText, endTimeText, rangeStartText, rangeEndText, titleText, artistText, timeStepText, extensionText, extensionView, exportPathText;
    private SeekBar progressSeekBar;
    private VideoModel videoModel;

    /**
     * An empty string means no folder was picked; prepareOutputPath then falls back to the
     * AudioVideoCutter folder under external storage.
     */
    private String exportDirectory = "";
    private SimpleDateFormat nameDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Receives the folder picked on the folder-selection screen and both stores and displays it;
     * prepareOutputPath joins the stored value directly to the file name, so the sent path is
     * expected to end with a separator.
     */
    private BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string must match the one added to the filter in registerFolderReceiver.
            if (action.equals("action_choose_folder")) {
                exportDirectory = intent.getStringExtra("path_save_file");
                exportPathText.setText(intent.getStringExtra("path_save_file"));
            }
        }
    };

    private ImageView exportFolderButton, thumbImage, stubImageOne, stubImageTwo, stubImageThree, stubImageFour, stubImageFive;

    private float[] seekStepValues = new float[]{0.1f, 1.0f, 5.0f, 10.0f, 20.0f, 30.0f, 60.0f};
    /**
     * stepLabels and stepMillis line up by index and are always read together through stepIndex,
     * so a new step must be added to both at the same position.
     */
    private String[] stepLabels = new String[]{"0.1s", "1s", "5s", "10s", "20s", "30s", "60s"};
    private long[] stepMillis = new long[]{100, 1000, 5000, 10000, 20000, 30000, 60000};
    private int stepIndex = 0;

    /**
     * Mirrors stepMillis[stepIndex]; the initial 100 matches index 0 so the first step buttons
     * move by 0.1 s before any change.
     */
    private long stepSize = 100;
    /**
     * Full path of the file being written for the current export; set by prepareOutputPath and
     * deleted by cancelSave.
     */
    private String outputPath = null;
    /**
     * Reset to false at the start of each export in prepareOutputPath; when true, onSuccess
     * returns early so a cancelled run is neither saved nor recorded.
     */
    private boolean cancelled = false;

    private static final String FILE_NAME_PREFIX = "VC_";
    private static final String UNKNOWN_TEXT = "<unknown>";

    /**
     * The bundle must hold the VideoModel under "update_choose_video", which loadArguments reads.
     */
    public static TrimVideoFragment newInstance(Bundle extras) {
        TrimVideoFragment fragment = new TrimVideoFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    private boolean areControlsVisible() {
        return controlsVisible;
    }

    /**
     * Pending hide posts are removed first so an earlier two-second timer cannot fade the button
     * right after it reappears. setListener(null) drops the end listener left by hideControls;
     * without it, that listener would set the button GONE when this fade-in finished.
     */
    private void showControls() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        controlsVisible = true;
        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate()
                .alpha(1f)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Each call restarts the two-second countdown: any earlier post is removed, so only the latest
     * call hides the controls. The handler is created lazily on first use.
     */
    private void scheduleHide() {
        if (hideHandler == null) {
            hideHandler = new Handler();
        } else {
            hideHandler.removeCallbacksAndMessages(null);
        }

        hideHandler.postDelayed(this::hideControls, 2000L);
    }

    /**
     * The button stays VISIBLE while it fades from alpha 1 to 0 and is set GONE only in the end
     * listener, so a cancelled fade leaves it present.
     */
    private void hideControls() {
        controlsVisible = false;
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate()
                .alpha(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (playButton != null) {
                            playButton.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trim_video;
    }

    /**
     * Order matters: bindViews must fill the view fields before loadArguments writes into them,
     * and initVideoPlayer builds its Uri from the videoModel that loadArguments sets.
     */
    @Override
    public void setupViews() {
        bindViews();
        loadArguments();
        initVideoPlayer();

        registerFolderReceiver();
    }

    private void initVideoPlayer() {
        Logger.log("xxx 1133333333333");
        // The player gets a file Uri built from the model path; with autoplay turned off, nothing
        // plays until the play button is tapped.
        Uri uri = Uri.fromFile(new File(videoModel.getPath()));
        videoPlayer = (BetterVideoPlayer) findViewById(R.id.bvp);
        videoPlayer.setHideControlPlay(true);
        videoPlayer.u();
        videoPlayer.setAutoPlay(false);
        videoPlayer.setSource(uri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.a(getActivity().getWindow());
        // Only callbacks f, b, the position callback, the error callback and the play-state
        // callback do work; the rest are empty.
        videoPlayer.setCallback(new com.halilibo.bettervideoplayer.a_2() {
            @Override
            public void f(BetterVideoPlayer player) {
                // Marks the clip as finished, resets the icon to play and shows the button, so the
                // overlay tap logic in onClick treats it as shown.
                videoFinished = true;
                playButton.setImageResource(R.drawable.ic_play);
                showControls();
            }

            @Override
            public void b(BetterVideoPlayer player) {
                videoFinished = false;
            }

            @Override
            public void c(BetterVideoPlayer player) {

            }

            @Override
            public void e(BetterVideoPlayer player) {

            }

            @Override
            public void a(BetterVideoPlayer player) {

            }

            // Keeps the current-time label and progress bar in step with playback. Once the
            // position reaches the selected end, it calls o and then b with the range start, and
            // resets both widgets to that start. Example: range 2000–5000 ms and position 5010
            // give a label and progress of 2000.
            @Override
            public void a(int position, BetterVideoPlayer player) {
                Logger.log("xxxx    pooooooo     " + position);
                startTimeText.setText(AudioUtils.formatTime(position));
                progressSeekBar.setProgress(position);
                if (position >= rangeSeekBar.getSelectedMaxValue().longValue()) {
                    int rangeStart = rangeSeekBar.getSelectedMinValue().intValue();
                    videoPlayer.o();
                    videoPlayer.b(rangeStart);
                    startTimeText.setText(AudioUtils.formatTime(rangeStart));
                    progressSeekBar.setProgress(rangeStart);
                }
            }

            @Override
            public void a(BetterVideoPlayer player, boolean shouldBuffer) {

            }

            @Override
            public void a(int duration) {

            }

            @Override
            public void a(BetterVideoPlayer player, Exception e) {
                // A player error leaves this screen and tells the user the file cannot be cut.
                popBackStackSafely();
                Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void d(BetterVideoPlayer player) {

            }

            @Override
            public void a(boolean isPlaying) {
                // 播放或暂停时切换播放按钮图标
                playButton.setImageResource(
                        isPlaying ? R.drawable.ic_pause : R.drawable.ic_play
                );

                if (isPlaying) {
                    // 进入播放状态，隐藏控件
                    Logger.log("xxx updaeeeeee");
                    scheduleHide();
                } else {
                    // 进入暂停状态，重新显示控件
                    showControls();
                }
            }
        });
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
     * apps are not delivered; earlier versions use the two-argument form.
     */
    private void registerFolderReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_choose_folder");
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(folderReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(folderReceiver, intentFilter);
        }
    }

    /**
     * Reads the VideoModel and makes both bars span 0 to its duration in milliseconds, with the
     * whole clip selected at first.
     */
    private void loadArguments() {
        if (getArguments() == null)
            return;

        ffmpeg = FFmpeg.getInstance(getContext());
        videoModel = getArguments().getParcelable("update_choose_video");

        extension = AudioUtils.getExtension(videoModel.getPath());
        progressSeekBar.setMax((int) videoModel.getDuration());

        rangeSeekBar.setRangeValues(0, videoModel.getDuration());
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(videoModel.getDuration());
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> onRangeChanged(bar, minValue, maxValue));

        // The default name is the VC_ prefix plus the current time as yyyyMMdd_HHmmss; Locale.US
        // keeps the digits ASCII whatever the device language.
        String defaultName = FILE_NAME_PREFIX + nameDateFormat.format(System.currentTimeMillis());

        fileNameInput.setText(defaultName);
        fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        fileNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

                // Either a hardware Enter key event or the IME Done action hides the keyboard and
                // consumes the event; any other action returns false so default handling goes on.
                if ((keyEvent != null
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    AudioUtils.hideKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });

        // Set text
        titleText.setText(videoModel.getTitle());
        artistText.setText(videoModel.getTitle());
        startTimeText.setText(ZERO_TIME_TEXT);
        rangeStartText.setText(ZERO_TIME_TEXT);
        extensionText.setText(extension);
        // Both end labels start at the full duration, matching the selected max set above.
        endTimeText.setText(AudioUtils.formatTime(videoModel.getDuration()));

        rangeEndText.setText(AudioUtils.formatTime(videoModel.getDuration()));
    }

    /**
     * Both thumbs land here. The player and the current-time label jump to the range start even
     * when only the end thumb moved, but the progress bar is not updated.
     */
    private void onRangeChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
        rangeStartText.setText(AudioUtils.formatTime(minValue.longValue()));
        rangeEndText.setText(AudioUtils.formatTime(maxValue.longValue()));
        startTimeText.setText(AudioUtils.formatTime(minValue.longValue()));
        seekVideo((int) minValue.longValue());
    }

    private void bindViews() {
        // ADJUST_PAN makes the keyboard pan the window instead of resizing it; onDestroy and a
        // successful save switch back to ADJUST_RESIZE.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        controlView = findViewById(R.id.view_control);
        controlView.setOnClickListener(this);
        fileNameInput = (EditText) findViewById(R.id.edt_input_name);
        thumbImage = (ImageView) findViewById(R.id.iv_thumb);
        playButton = (ImageView) findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        exportFolderButton = (ImageView) findViewById(R.id.iv_folder_export);
        exportFolderButton.setOnClickListener(this);
        startTimeText = (TextView) findViewById(R.id.tv_start);
        endTimeText = (TextView) findViewById(R.id.tv_end);
        rangeStartText = (TextView) findViewById(R.id.tv_start_range);
        rangeEndText = (TextView) findViewById(R.id.tv_end_range);
        titleText = (TextView) findViewById(R.id.tv_audio);
        artistText = (TextView) findViewById(R.id.tv_artist);
        extensionText = (TextView) findViewById(R.id.tv_extension);
        extensionView = (TextView) findViewById(R.id.tv_extension);
        exportPathText = (TextView) findViewById(R.id.tv_show_export_path);
        // A tap on this label cycles the step size and a long press opens the precision dialog.
        timeStepText = (TextView) findViewById(R.id.edt_input_time);
        timeStepText.setOnClickListener(this);
        timeStepText.setOnLongClickListener(this);

        rangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seekbar);
        progressSeekBar = (SeekBar) findViewById(R.id.seekbar);
        progressSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.iv_cut).setOnClickListener(this);
        findViewById(R.id.iv_add_start_time).setOnClickListener(this);
        findViewById(R.id.iv_add_end_time).setOnClickListener(this);
        findViewById(R.id.iv_minus_end_time).setOnClickListener(this);
        findViewById(R.id.iv_minus_start_time).setOnClickListener(this);

        findViewById(R.id.view_seekbar).setOnClickListener(this);
    }

    /**
     * The dialog is not cancelable, so back and outside taps do not close it; its Cancel button is
     * the only path to cancelSave. The horizontal bar runs 0–100 and onProgress fills it.
     */
    private void showSavingDialog() {
        savingDialog = new ProgressDialog(getContext());
        savingDialog.setCancelable(false);
        savingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        savingDialog.setTitle(getString(R.string.progress_dialog_saving));
        savingDialog.setProgress(0);
        savingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> onSavingCancelled(dialog, which));
        savingDialog.show();
    }

    private void onSavingCancelled(DialogInterface dialog, int which) {
        cancelSave();
    }

    /**
     * The flag is set before the process is killed, so a success callback that still arrives is
     * ignored. The partial output file is then deleted and the dialog closed.
     */
    private void cancelSave() {
        cancelled = true;
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        if (outputPath != null)
            new File(outputPath).delete();
        if (savingDialog != null)
            savingDialog.dismiss();
    }

    /**
     * ffmpeg.execute returns at once and results come through the handler. If a command is already
     * running, the exception is only printed and none of these callbacks run.
     */
    private void runFfmpeg(String[] command, String outputFile, String fileNameEdit) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String message) {
                    Logger.log("Successs     " + message);
                    // Removes any partly written output before closing the dialog; the try keeps a
                    // dismiss error from stopping the toast.
                    try {
                        if (new File(outputFile).exists())
                            new File(outputFile).delete();
                        savingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String message) {
                    Logger.log("xxx Successs     " + message);
                    if (cancelled) {
                        return;
                    }

                    // Success is judged from FFmpeg's output text: the file is kept only when
                    // neither an error message nor a failure message is found in it.
                    String errorMessage = AudioUtils.findErrorMessage(message);
                    String failedMessage = AudioUtils.findFailedMessage(message);

                    if (TextUtils.isEmpty(errorMessage) && TextUtils.isEmpty(failedMessage)) {
                        // The file is added to the media store first, then a database row holds
                        // the name, path, duration and size in bytes as a string, with fixed
                        // values for the other columns.
                        FileRenamer.addToMediaStore(getContext(), outputFile, fileNameEdit, null, null);
                        MediaDbHelper.getInstance(getContext()).insertModel(fileNameEdit,
                                outputFile,
                                AudioUtils.getDuration(outputFile),
                                String.valueOf(new File(outputFile).length()), 0, "", "", 1);

                        Toast.makeText(getContext(), getString(R.string.create_file) + outputFile, Toast.LENGTH_SHORT).show();
                        try {
                            savingDialog.setProgress(100);
                            savingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The soft-input mode is restored before leaving, because bindViews
                        // switched it to pan. The cast in the next lines requires the host
                        // activity to be MainActivity.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                        Bundle extras = new Bundle();
                        extras.putInt("open_fragment", MainPagerAdapter.VIDEO_TAB);
                        replaceFragment(StudioFragment.newInstance(extras));
                        ((MainActivity) requireActivity()).setFileSaved(true);
                    } else {
                        // If the output text shows an error, the output is deleted just as in
                        // onFailure.
                        if (new File(outputFile).exists())
                            new File(outputFile).delete();
                        try {
                            savingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.e("xxx", "11111111111");

                    Logger.log(message);
                    try {
                        // Progress is the parsed time, treated as seconds, over the selected
                        // length in seconds. Example: a range of 10000–40000 ms gives total 30000
                        // and total_sec 30.0; a parsed value of 15 gives pro 0.5, so the bar shows
                        // 50. Any exception while parsing is printed and the bar stays as it was.
                        long total = (rangeSeekBar.getSelectedMaxValue().longValue() - rangeSeekBar.getSelectedMinValue().longValue());
                        long totalSec = total / 1000;
                        long timeValueInSec = (int) AudioUtils.parseProgressTime(message, totalSec);
                        float total_sec = total / 1000f;
                        float pro = (timeValueInSec / total_sec);
                        if (savingDialog != null)
                            savingDialog.setProgress((int) (pro * 100));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview through pauseVideo when the fragment leaves the foreground.
        pauseVideo();
    }

    private void pauseVideo() {
        // Calls o only when the player exists and m returns true; the cut and export-folder clicks
        // use this too.
        if (videoPlayer != null && videoPlayer.m()) {
            videoPlayer.o();
        }
    }

    @Override
    public void onStop() {
        Logger.log("xxx  stopppppppp");
        // The window belongs to the activity, so the layout flag is cleared here to keep it from
        // carrying over to the next screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The try covers unregisterReceiver, which throws IllegalArgumentException when the
        // receiver was never registered, for example if setupViews did not run.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            requireContext().unregisterReceiver(folderReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                togglePlay();
                break;
            case R.id.iv_add_end_time:
                addEndTime();
                break;
            case R.id.iv_add_start_time:
                addStartTime();
                break;
            case R.id.iv_cut:
                AudioUtils.hideKeyboard(getActivity());
                pauseVideo();
                validateAndCut();
                break;
            case R.id.iv_folder_export:
                AudioUtils.hideKeyboard(getActivity());
                pauseVideo();
                addFragment(SelectFolderFragment.newInstance());
                break;
            case R.id.iv_minus_end_time:
                minusEndTime();
                break;
            case R.id.iv_minus_start_time:
                minusStartTime();
                break;
            case R.id.edt_input_time:
                cycleStepSize();
                break;
            case R.id.view_control:
                // While playing, a tap either shows the button and starts the hide timer (when it
                // is hidden or the clip has finished) or just restarts the timer. While not
                // playing, the tap only shows a hidden button and schedules no hide, so it stays
                // visible while paused.
                if (isVideoPlaying()) {
                    if (!areControlsVisible() || videoFinished) {
                        Logger.log("xxx 22222");
                        showControls();
                        scheduleHide();
                    } else {
                        Logger.log("xxx 11111");
                        scheduleHide();
                    }

                } else {
                    Logger.log("xxx 33333");
                    if (areControlsVisible()) {
                        return;
                    }
                    showControls();
                }
                break;

            default:
                break;
        }
    }

    private boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.m();
    }

    /**
     * The range values are parsed from their string form, so they must be integer-typed. The
     * length is checked in whole seconds: start 1500 and end 2400 give 1 and 2, so durationSeconds
     * is 1 and passes; start 1200 and end 1900 give 1 and 1, so 0 is rejected as too small.
     */
    private void validateAndCut() {
        int startValue = Integer.parseInt("" + rangeSeekBar.getSelectedMinValue());
        int endValue = Integer.parseInt("" + rangeSeekBar.getSelectedMaxValue());
        int startSeconds = startValue / 1000;
        int durationSeconds = (endValue / 1000) - startSeconds;
        if (durationSeconds <= 0) {
            Toast.makeText(getContext(), getString(R.string.file_is_too_small), Toast.LENGTH_SHORT).show();
            return;
        }

        // The name is trimmed, then checked for being empty and then for invalid characters; each
        // failure shows a toast and stops before any file work.
        String fileNameEdit = fileNameInput.getText().toString().trim();
        if (fileNameEdit.isEmpty()) {

            Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (AudioUtils.isInvalidFileName(fileNameEdit)) {

            Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
            return;
        }
        cutVideo(fileNameEdit, durationSeconds);
    }

    private void showPrecisionDialog() {
        // A new builder is made on each long press with the current step preselected; picking an
        // item applies it and closes the dialog at once.
        precisionDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        precisionDialogBuilder.setTitle(getString(R.string.precision));
        precisionDialogBuilder.setSingleChoiceItems(stepLabels, stepIndex, (dialog, which) -> onPrecisionSelected(dialog, which));
        precisionDialogBuilder.setPositiveButton(android.R.string.cancel, (dialog, which) -> onPrecisionCancelled(dialog, which));
        precisionDialog = precisionDialogBuilder.create();
        precisionDialog.show();
    }

    private void onPrecisionSelected(DialogInterface dialog, int which) {
        // stepSize and the label are updated from the same index, keeping them consistent with
        // cycleStepSize.
        stepSize = stepMillis[which];
        stepIndex = which;
        timeStepText.setText(stepLabels[stepIndex]);
        precisionDialog.dismiss();
    }

    private void onPrecisionCancelled(DialogInterface dialog, int which) {
        precisionDialog.dismiss();
    }

    private void cycleStepSize() {
        // Wraps from the last step (60 s) back to the first (0.1 s).
        if (stepIndex == stepMillis.length - 1) {
            stepIndex = 0;
        } else {
            stepIndex++;
        }
        stepSize = stepMillis[stepIndex];
        timeStepText.setText(stepLabels[stepIndex]);
    }

    private void minusEndTime() {
        // Does nothing when both thumbs sit on the same value. Otherwise the end moves down by one
        // step and clamps at 0; for example, end 3000 with a 5000 step gives 0.
        if (rangeSeekBar.getSelectedMinValue().equals(rangeSeekBar.getSelectedMaxValue())) {
            return;
        }

        long endValue = rangeSeekBar.getSelectedMaxValue().intValue();
        int newEnd;
        if (endValue > stepSize) {
            newEnd = (int) (endValue - stepSize);
        } else {
            newEnd = 0;
        }
        Logger.log("xxx end time range " + newEnd);
        setEndTime(newEnd);
    }

    private void addEndTime() {
        // The cast needs Integer-typed values. The end clamps to the absolute max: with max 10000
        // and step 100, an end of 9950 exceeds 9900 and becomes 10000, and an end of 9900 also
        // becomes 10000 through addition.
        int endValue = ((Integer) rangeSeekBar.getSelectedMaxValue()).intValue();
        int newEnd;
        if (endValue > (rangeSeekBar.getAbsoluteMaxValue().longValue() - stepSize)) {
            newEnd = (rangeSeekBar.getAbsoluteMaxValue()).intValue();
        } else {
            newEnd = (int) (endValue + stepSize);
        }
        setEndTime(newEnd);
    }

    private void minusStartTime() {
        // Moves the start down one step and clamps at 0; start 2500 with a 1000 step gives 1500,
        // and start 800 with a 1000 step gives 0.
        int startValue = ((Integer) rangeSeekBar.getSelectedMinValue()).intValue();
        int newStart;
        newStart = startValue > stepSize ? (int) (startValue - stepSize) : 0;
        setStartTime(newStart);
    }

    private void addStartTime() {
        // The new start is capped at the selected end so it cannot pass it; start 4500 with end
        // 5000 and a 1000 step gives 5000.
        if (rangeSeekBar.getSelectedMinValue().equals(rangeSeekBar.getSelectedMaxValue())) {
            return;
        }
        int startValue = rangeSeekBar.getSelectedMinValue().intValue();
        Logger.log("xxx 111 " + startValue);
        int newStart = (int) Math.min(startValue + stepSize, rangeSeekBar.getSelectedMaxValue().longValue());
        Logger.log("xxx 222 " + newStart);
        setStartTime(newStart);
    }

    /**
     * Unlike setStartTime, this moves neither the player, the current-time label nor the progress
     * bar.
     */
    private void setEndTime(int time) {
        rangeSeekBar.setSelectedMaxValue(time);
        rangeEndText.setText(AudioUtils.formatTime(time));
    }

    /**
     * Keeps both labels, the range thumb, the progress bar and the player position on the same
     * start value.
     */
    private void setStartTime(int time) {
        startTimeText.setText(AudioUtils.formatTime(time));
        rangeStartText.setText(AudioUtils.formatTime(time));
        rangeSeekBar.setSelectedMinValue(time);
        progressSeekBar.setProgress(time);
        seekVideo(time);
    }

    private void seekVideo(int timeMs) {
        if (videoPlayer != null) {
            // b is called with the time in milliseconds; the null check covers calls made before
            // initVideoPlayer runs.
            videoPlayer.b(timeMs);
        }
    }

    private void togglePlay() {
        if (videoPlayer != null) {
            // The play-button icon is not changed here; icon changes come only from the player's
            // play-state callback.
            videoPlayer.t();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only when the finger lifts; onProgressChanged is empty, so dragging
        // does not seek as it moves.
        if (videoPlayer != null)
            videoPlayer.b(seekBar.getProgress());
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.edt_input_time) {
            showPrecisionDialog();
        }
        // Returning true consumes the long press, so releasing does not also fire onClick and
        // cycle the step.
        return true;
    }

    /**
     * Clears the cancel flag for the new export and picks the chosen folder or the default one,
     * creating it if missing. It then appends the name and the source file's extension, so "clip"
     * goes into the AudioVideoCutter folder as clip plus that extension.
     */
    private void prepareOutputPath(String fileNameEdit) {
        cancelled = false;
        if (exportDirectory.equals("")) {
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioVideoCutter/";
        } else {
            outputPath = exportDirectory;
        }
        if (!new File(outputPath).exists())
            new File(outputPath).mkdirs();
        outputPath += fileNameEdit + AudioUtils.getExtension(videoModel.getPath());
    }

    private boolean checkFileExists() {
        // Refuses to overwrite an existing file; the caller returns before the dialog opens or
        // FFmpeg starts.
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void cutVideo(String fileNameEdit, int durationSeconds) {
        prepareOutputPath(fileNameEdit);
        if (checkFileExists()) {
            return;
        }

        long startValue = rangeSeekBar.getSelectedMinValue().longValue();
        long endValue = rangeSeekBar.getSelectedMaxValue().longValue();
        // seconds with their fraction, written to the command as a decimal value
        double res = (endValue - startValue) / 1000.0;
        Logger.log("xxx  sttttttttttt   " + startValue + "___" + durationSeconds + "___" + AudioUtils.formatTime(startValue));
        // -ss comes before -i and -c copy copies the streams without re-encoding. The -t length
        // keeps fractions: start 12500 and end 20000 give res 7.5, written as "-t 7.5".
        final String[] command = new String[]{"-ss", AudioUtils.formatFfmpegTime(startValue), "-i", videoModel.getPath(), "-t", "" + res, "-c", "copy", outputPath};

        showSavingDialog();
        Logger.log("xxxx 111111111");
        runFfmpeg(command, outputPath, fileNameEdit);
    }

    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvalidName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRenamed(String name, String value) {

    }

    @Override
    public void onDialogDismiss() {

    }
}
