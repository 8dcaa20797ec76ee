/*
 * Lets the user select a time range of one audio file, preview it with a MediaPlayer, and write
 * that range to a new file by running FFmpeg. setupViews binds the views, reads the MusicModel
 * from the arguments, prepares the player and registers a receiver that reports the chosen export
 * folder. Range edits come from dragging the RangeSeekBar or from plus and minus buttons that step
 * by stepValue, and they move the player to the range start. Cutting validates the range and name,
 * builds outputPath, shows a progress dialog and runs FFmpeg asynchronously. On success it records
 * the file in MediaStore and MediaDbHelper, then swaps in StudioFragment; outputPath and cancelled
 * are shared between buildOutputPath, cancelSave and the FFmpeg callbacks.
 */
package com.dallavan.audiovideocutter.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.adapter.MainPagerAdapter;
import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.custom.RangeSeekBar;
import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.dialog.SaveFileDialog;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.FileRenamer;
import com.dallavan.audiovideocutter.utils.Logger;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.qb.ad.sdk.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TrimAudioFragment extends BaseFragment
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, FileActionListener {

    /**
     * Passed as the two trailing string arguments of FileRenamer.addToMediaStore when a cut file
     * is registered.
     */
    private static final String UNKNOWN_VALUE = "<unknown>";
    /**
     * Shown in the start labels when the screen is first bound, before any range edit updates
     * them.
     */
    private static final String DEFAULT_TIME = "00:00.0";

    /**
     * Default output name is this prefix followed by the current time in nameFormat's pattern.
     */
    private static final String FILE_PREFIX = "AC_";
    private static final String FLAC_EXTENSION = ".flac";
    /**
     * FFmpeg option tokens assembled into the command arrays in trimAndSave.
     */
    private static final String OPT_INPUT = "-i";
    private static final String OPT_SEEK_START = "-ss";
    private static final String OPT_DURATION = "-t";

    private MusicModel audio;
    private String extension;

    private ImageView thumbView;
    private TextView audioNameView;

    private TextView artistView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView rangeStartView;
    private TextView rangeEndView;
    private SeekBar progressSeekBar;
    private ImageView playButton;
    private ImageView exportFolderButton;
    private RangeSeekBar rangeSeekBar;
    private TextView exportPathView;
    private TextView extensionLabelView;
    private TextView titleView;
    private TextView extensionView;
    private TextView precisionView;
    /**
     * Empty means buildOutputPath falls back to the default folder; the folder receiver replaces
     * it with the chosen path.
     */
    private String savePath = "";

    private EditText fileNameInput;
    private MediaPlayer mediaPlayer;
    private Handler handler;
    private SaveFileDialog fileInfoHelper;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;

    private float[] seekStepSeconds = {0.1f, 1, 5, 10, 20, 30, 60};
    /**
     * stepLabels and stepMillis are parallel arrays of seven entries indexed by stepIndex, so
     * index 2 shows "5s" and steps by 5000 ms.
     */
    private String[] stepLabels = {"0.1s", "1s", "5s", "10s", "20s", "30s", "60s"};
    private long[] stepMillis = {100, 1000, 5000, 10000, 20000, 30000, 60000};
    private AlertDialog.Builder precisionDialogBuilder;
    private AlertDialog precisionDialog;
    private int stepIndex = 0;
    /**
     * Always mirrors stepMillis[stepIndex]; 100 matches the initial index 0.
     */
    private long stepValue = 100;
    /**
     * Full path of the file being written, set by buildOutputPath; cancelSave and onFailure delete
     * it.
     */
    private String outputPath = null;
    /**
     * Reset by buildOutputPath for each save and set by cancelSave, so an onSuccess arriving after
     * a cancel skips registration and navigation.
     */
    private boolean cancelled = false;

    /**
     * Registered in registerFolderReceiver and unregistered in onDestroy; the "path_save_file"
     * extra becomes both savePath and the visible export path.
     */
    private BroadcastReceiver folderChooseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_choose_folder":
                    savePath = intent.getStringExtra("path_save_file");
                    exportPathView.setText(intent.getStringExtra("path_save_file"));
                    break;
            }
        }
    };

    /**
     * Runs every 100 ms while playing to refresh the time labels and progress bar, and stops the
     * preview when the position passes the selected end.
     */
    private Runnable playbackUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }

            try {
                if (mediaPlayer.isPlaying()) {
                    // Loop back to the range start once the selected end is reached
                    if (mediaPlayer.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().longValue()) {
                        mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
                        // The player is still playing here, so togglePlayback pauses it and clears
                        // the handler; this run still reposts itself below, and that next run sees
                        // the player paused and exits.
                        togglePlayback();
                    }

                    startTimeView.setText(AudioUtils.formatTime(mediaPlayer.getCurrentPosition()));
                    endTimeView.setText(AudioUtils.formatTime(mediaPlayer.getDuration()));
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    handler.postDelayed(playbackUpdater, 100);
                } else {
                    // Clears every pending callback, which ends the repost chain once playback has
                    // stopped.
                    handler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Locale.US keeps the digits of the default file name in ASCII whatever the device locale.
     */
    private SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * Called when playback starts; the Handler is created lazily on the calling thread, and later
     * pause paths call removeCallbacksAndMessages on it.
     */
    private void schedulePlaybackUpdate() {
        if (mediaPlayer == null) {
            return;
        }

        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(playbackUpdater, 100);
    }


    /**
     * The bundle must carry the MusicModel under "choose_audio"; bindAudioInfo reads it.
     */
    public static TrimAudioFragment newInstance(Bundle bundle) {
        TrimAudioFragment fragment = new TrimAudioFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trim_audio;
    }

    /**
     * Order matters: bindAudioInfo writes into views found by bindViews, and preparePlayer needs
     * the audio path that bindAudioInfo reads.
     */
    @Override
    public void setupViews() {
        bindViews();
        bindAudioInfo();
        preparePlayer();
        registerFolderReceiver();
    }

    private void registerFolderReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_choose_folder");
        getContext().registerReceiver(folderChooseReceiver, intentFilter);
    }

    /**
     * All range values are milliseconds: for a 180,000 ms file both the range bar and the progress
     * bar span 0 to 180,000, with the whole file selected.
     */
    private void bindAudioInfo() {
        if (getArguments() == null) {
            return;
        }

        ffmpeg = FFmpeg.getInstance(getContext());

        audio = getArguments().getParcelable("choose_audio");
        extension = AudioUtils.getExtension(audio.getPath());

        // The duration is cast to int because SeekBar only takes int maxima.
        progressSeekBar.setMax((int) audio.getDuration());
        rangeSeekBar.setRangeValues(0, audio.getDuration());

        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(audio.getDuration());
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> onRangeChanged(bar, minValue, maxValue));

        // A fresh timestamp gives each opened screen a distinct default name, which outputExists
        // would otherwise reject if the file is already there.
        String fileName = FILE_PREFIX + nameFormat.format(System.currentTimeMillis());
        fileNameInput.setText(fileName);
        fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        fileNameInput.setOnEditorActionListener((view, actionId, event) -> onNameEditorAction(view, actionId, event));

        audioNameView.setText(audio.getTitle());
        artistView.setText(audio.getArtist());

        startTimeView.setText(DEFAULT_TIME);
        rangeStartView.setText(DEFAULT_TIME);

        extensionView.setText(extension);
        endTimeView.setText(AudioUtils.formatTime(audio.getDuration()));
        rangeEndView.setText(AudioUtils.formatTime(audio.getDuration()));

        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.drawable.thumb_default);
        options.error(R.drawable.thumb_default);

        // The default thumbnail shows while loading and also when the cover path fails to load.
        Glide.with(getContext()).applyDefaultRequestOptions(options).load(audio.getCoverPath()).into(thumbView);
    }

    /**
     * Every drag of either handle moves playback and the start label to the selected start, so the
     * preview always resumes from the range start.
     */
    private void onRangeChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
        rangeStartView.setText(AudioUtils.formatTime(minValue.longValue()));
        rangeEndView.setText(AudioUtils.formatTime(maxValue.longValue()));

        startTimeView.setText(AudioUtils.formatTime(minValue.longValue()));
        seekPlayer((int) minValue.longValue());
    }

    /**
     * Returning true for Enter or Done consumes the action after hiding the keyboard; other
     * actions return false and keep their default handling.
     */
    private boolean onNameEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (action == EditorInfo.IME_ACTION_DONE)) {
            AudioUtils.hideKeyboard(getActivity());
            return true;
        }

        return false;
    }

    private void bindViews() {
        // Pan mode keeps the layout from resizing while the name field has the keyboard; onDestroy
        // and a successful save switch back to resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        fileNameInput = (EditText) findViewById(R.id.edt_input_name);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        playButton = (ImageView) findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);

        exportFolderButton = (ImageView) findViewById(R.id.iv_folder_export);
        exportFolderButton.setOnClickListener(this);

        startTimeView = (TextView) findViewById(R.id.tv_start);
        endTimeView = (TextView) findViewById(R.id.tv_end);
        rangeStartView = (TextView) findViewById(R.id.tv_start_range);
        rangeEndView = (TextView) findViewById(R.id.tv_end_range);

        audioNameView = (TextView) findViewById(R.id.tv_audio);
        artistView = (TextView) findViewById(R.id.tv_artist);
        extensionView = (TextView) findViewById(R.id.tv_extension);
        extensionLabelView = (TextView) findViewById(R.id.tv_extension);
        exportPathView = (TextView) findViewById(R.id.tv_show_export_path);
        // A click cycles the precision step and a long click opens the precision picker.
        precisionView = (TextView) findViewById(R.id.edt_input_time);
        precisionView.setOnClickListener(this);
        precisionView.setOnLongClickListener(this);


        rangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seekbar);
        progressSeekBar = (SeekBar) findViewById(R.id.seekbar);
        progressSeekBar.setOnSeekBarChangeListener(this);

        // All of these ids are dispatched by onClick.
        findViewById(R.id.iv_cut).setOnClickListener(this);
        findViewById(R.id.iv_add_start_time).setOnClickListener(this);
        findViewById(R.id.iv_add_end_time).setOnClickListener(this);
        findViewById(R.id.iv_minus_end_time).setOnClickListener(this);
        findViewById(R.id.iv_minus_start_time).setOnClickListener(this);

        // onClick has no case for this id, so a tap here is consumed without action.
        findViewById(R.id.view_seekbar).setOnClickListener(this);
    }

    /**
     * Back cannot dismiss it, so the Cancel button, routed to cancelSave, is the user's only way
     * out; onProgress fills the 0 to 100 bar.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                (dialog, which) -> onProgressCancel(dialog, which));
        progressDialog.show();
    }

    private void onProgressCancel(DialogInterface dialog, int which) {
        cancelSave();
    }

    /**
     * cancelled is set before killing FFmpeg so that a success callback that still arrives does
     * nothing; the partly written output file is then deleted.
     */
    private void cancelSave() {
        cancelled = true;
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        if (outputPath != null) {
            new File(outputPath).delete();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * ffmpeg.execute returns at once and the handler callbacks report the outcome; if a command is
     * already running the exception is only printed and no callback fires.
     */
    private void runFfmpeg(String[] command, String outputPath, String filename) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String s) {
                    // Logs FFmpeg's failure output; the incomplete file is then removed and the
                    // dialog dismissed before the error toast.
                    Logger.log("Successs     " + s);
                    try {
                        if (new File(outputPath).exists()) {
                            new File(outputPath).delete();
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String s) {
                    if (cancelled) {
                        return;
                    }

                    // The new file is added to the MediaStore and to the local database with its
                    // name, path, measured duration and size in bytes as a string.
                    FileRenamer.addToMediaStore(getContext(), outputPath, filename, UNKNOWN_VALUE,
                            UNKNOWN_VALUE);
                    MediaDbHelper.getInstance(getContext()).insertModel(filename, outputPath, AudioUtils.getDuration(outputPath),
                            String.valueOf(new File(outputPath).length()), 1,
                            "", "", 1);
                    Toast.makeText(getContext(), getString(R.string.create_file) + outputPath, Toast.LENGTH_SHORT).show();

                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setProgress(100);
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Restores resize mode before leaving, then replaces this screen with
                    // StudioFragment opened on the MP3 tab.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    Bundle bundle = new Bundle();
                    bundle.putInt("open_fragment", MainPagerAdapter.MP3_TAB);
                    replaceFragment(StudioFragment.newInstance(bundle));
                    // MainActivity is told a file was saved only while this fragment is not
                    // stopped.
                    if (!stopped) {
                        ((MainActivity) getActivity()).setFileSaved(true);
                    }
                }

                @Override
                public void onProgress(String s) {
                    Logger.log(s);
                    try {
                        // Progress is seconds done over the range length: for a range of 10,000 to
                        // 40,000 ms the duration is 30,000 ms, so if parseProgressTime returns 15
                        // the percent is 15 / 30.0 = 0.5 and the bar shows 50.
                        long duration = rangeSeekBar.getSelectedMaxValue().longValue() - rangeSeekBar.getSelectedMinValue().longValue();
                        int seconds = (int) AudioUtils.parseProgressTime(s, (duration / 1000));
                        float durationInSeconds = duration / 1000f;
                        float percent = seconds / durationInSeconds;
                        if (progressDialog != null) {
                            progressDialog.setProgress((int) (percent * 100));
                        }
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
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacksAndMessages(null);
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * The field is nulled only after stop, reset and release all succeed; callers treat null as no
     * player.
     */
    private void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Unregistering is wrapped because Android throws IllegalArgumentException for a receiver
        // that is not registered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        releasePlayer();
        try {
            getContext().unregisterReceiver(folderChooseReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                onPlayClicked();
                break;
            case R.id.iv_cut:
                // Playback is paused before cutting so the preview does not keep running while the
                // progress dialog is up.
                hideKeyboard();
                pausePlayback();
                try {
                    // Any source path containing ".ogg" is refused before validation.
                    if (audio.getPath().contains(".ogg")) {
                        Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
                    } else {
                        validateAndCut();
                    }

                } catch (IllegalArgumentException e) {
                    Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                break;
            case R.id.iv_folder_export:
                hideKeyboard();
                pausePlayback();
                // Opens the folder picker, whose choice comes back through folderChooseReceiver,
                // and marks the current work as not saved.
                addFragment(SelectFolderFragment.newInstance());
                ((MainActivity)getActivity()).setFileSaved(false);
                break;
            case R.id.iv_add_start_time:
                addStartTime();
                break;
            case R.id.iv_add_end_time:
                addEndTime();
                break;
            case R.id.iv_minus_start_time:
                minusStartTime();
                break;
            case R.id.iv_minus_end_time:
                minusEndTime();
                break;
            case R.id.edt_input_time:
                cyclePrecision();
                break;
        }
    }

    /**
     * Same pause steps as onPause, but an IllegalStateException from a player in a wrong state is
     * only printed.
     */
    private void pausePlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacksAndMessages(null);
                playButton.setImageResource(R.drawable.ic_play);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        AudioUtils.hideKeyboard(getActivity());
    }

    /**
     * The length check uses whole seconds: 1,500 to 2,400 ms gives 2 - 1 = 1 and passes, while
     * 1,200 to 1,900 ms gives 1 - 1 = 0 and is rejected though 700 ms long; trimAndSave recomputes
     * the exact duration from milliseconds.
     */
    private void validateAndCut() {
        int startRange = rangeSeekBar.getSelectedMinValue().intValue();
        int endRange = rangeSeekBar.getSelectedMaxValue().intValue();
        int startTime = startRange / 1000;
        int cutSeconds = (endRange / 1000) - startTime;

        if (cutSeconds <= 0) {

            Toast.makeText(getContext(), getString(R.string.file_is_too_small), Toast.LENGTH_SHORT).show();
            return;
        }

        // Surrounding spaces are trimmed, so a name of only spaces counts as empty.
        String filename = fileNameInput.getText().toString().trim();

        if (filename.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (AudioUtils.isInvalidFileName(filename)) {
            Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
            return;
        }

        trimAndSave(filename, cutSeconds);
    }

    /**
     * The list opens with the current step checked; the positive button carries the cancel label
     * and only dismisses.
     */
    private void showPrecisionDialog() {
        precisionDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        precisionDialogBuilder.setTitle(getString(R.string.precision));
        precisionDialogBuilder.setSingleChoiceItems(stepLabels, stepIndex, (dialog, which) -> onPrecisionSelected(dialog, which));
        precisionDialogBuilder.setPositiveButton(android.R.string.cancel, (dialog, which) -> onPrecisionCancel(dialog, which));
        precisionDialog = precisionDialogBuilder.create();
        precisionDialog.show();
    }

    /**
     * which is the tapped row, so it indexes both parallel arrays; stepValue, stepIndex and the
     * label change together.
     */
    private void onPrecisionSelected(DialogInterface dialog, int which) {
        stepValue = stepMillis[which];
        stepIndex = which;
        precisionView.setText(stepLabels[which]);
        precisionDialog.dismiss();
    }

    private void onPrecisionCancel(DialogInterface dialog, int which) {
        precisionDialog.dismiss();
    }

    private void cyclePrecision() {
        // Wrap around after the last step
        if (stepIndex == 6) {
            stepIndex = 0;
        } else {
            stepIndex++;
        }
        stepValue = stepMillis[stepIndex];
        precisionView.setText(stepLabels[stepIndex]);
    }

    /**
     * Steps the end down, floored at 0: with end 12,000 and step 5000 it becomes 7000, with end
     * 3000 it becomes 0; nothing moves once both handles meet.
     */
    private void minusEndTime() {
        if (rangeSeekBar.getSelectedMinValue().equals(rangeSeekBar.getSelectedMaxValue())) {
            return;
        }

        long selectedMaxValue = rangeSeekBar.getSelectedMaxValue().intValue();
        int time = selectedMaxValue > stepValue ? (int) (selectedMaxValue - stepValue) : 0;
        Logger.log("xxx end time range " + time);
        setEndTime(time);
    }

    /**
     * Steps the end up, capped at the file length: with length 180,000, end 178,000 and step 5000
     * the check 178,000 > 175,000 holds, so the end becomes 180,000.
     */
    private void addEndTime() {
        long selectedMaxValue = rangeSeekBar.getSelectedMaxValue().intValue();
        long absoluteMax = rangeSeekBar.getAbsoluteMaxValue().longValue();
        int time = selectedMaxValue > absoluteMax - stepValue ? rangeSeekBar.getAbsoluteMaxValue().intValue() : (int) (selectedMaxValue + stepValue);
        setEndTime(time);
    }

    /**
     * Steps the start down, floored at 0: a start of 400 with a 1000 ms step becomes 0; lowering
     * the start cannot cross the end, so no equality guard is needed.
     */
    private void minusStartTime() {
        long selectedMinValue = rangeSeekBar.getSelectedMinValue().intValue();
        int time = selectedMinValue > stepValue ? (int) (selectedMinValue - stepValue) : 0;
        setStartTime(time);
    }

    /**
     * Steps the start up but never past the end: start 9,000, end 10,000 and step 5000 give
     * min(14,000, 10,000) = 10,000; once both handles meet it returns early.
     */
    private void addStartTime() {
        if (rangeSeekBar.getSelectedMinValue().equals(rangeSeekBar.getSelectedMaxValue())) {
            return;
        }

        int selectedMinValue = rangeSeekBar.getSelectedMinValue().intValue();
        Logger.log("xxx 111 " + selectedMinValue);
        int time = (int) Math.min(selectedMinValue + stepValue, rangeSeekBar.getSelectedMaxValue().longValue());
        Logger.log("xxx 222 " + time);
        setStartTime(time);
    }

    /**
     * Unlike setStartTime, moving the end leaves the playback position where it is.
     */
    private void setEndTime(int time) {
        rangeSeekBar.setSelectedMaxValue(time);
        rangeEndView.setText(AudioUtils.formatTime(time));
    }

    /**
     * Moving the start also moves the progress bar and the player, so the next play begins at the
     * new start.
     */
    private void setStartTime(int time) {
        startTimeView.setText(AudioUtils.formatTime(time));
        rangeStartView.setText(AudioUtils.formatTime(time));
        rangeSeekBar.setSelectedMinValue(time);
        progressSeekBar.setProgress(time);
        seekPlayer(time);
    }

    /**
     * The progress bar moves even with no player, keeping the position that togglePlayback resumes
     * from.
     */
    private void seekPlayer(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }

        progressSeekBar.setProgress(position);
    }

    /**
     * On start, playback jumps to the progress bar position, which range edits keep at the
     * selected start, and the 100 ms updater is scheduled.
     */
    private void togglePlayback() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    handler.removeCallbacksAndMessages(null);
                    playButton.setImageResource(R.drawable.ic_play);
                } else {
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.ic_pause);
                    seekPlayer(progressSeekBar.getProgress());
                    schedulePlaybackUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare() is synchronous; an IOException goes to onError, which shows a toast and pops this
     * screen off the back stack.
     */
    private void preparePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * After onCompletion releases the player the field is null, so that click prepares a new
     * player and a following click plays.
     */
    private void onPlayClicked() {
        if (mediaPlayer != null) {
            Logger.log("xxx 11111111111");
            togglePlayback();
        } else {
            Logger.log("xxx 2222222222");
            preparePlayer();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeking happens only when the user lets go of the thumb, not on every progress change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue().intValue());
        mediaPlayer.pause();
        playButton.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.log("xxx onComplete ");
        try {
            playButton.setImageResource(R.drawable.ic_play);
            progressSeekBar.setProgress(0);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("xxx onError ");
        Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
        getFragmentManager().popBackStack();
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.edt_input_time) {
            showPrecisionDialog();
        }
        return true;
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

    /**
     * Uses savePath as given, or the AudioVideoCutter folder in external storage when none was
     * chosen, creates the folder if needed, then appends the name and the source file's extension;
     * savePath is concatenated directly, so it must end with a separator.
     */
    private void buildOutputPath(String filename) {
        cancelled = false;
        if (savePath.equals("")) {
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioVideoCutter/";
        } else {
            outputPath = savePath;
        }

        if (!new File(outputPath).exists()) {
            new File(outputPath).mkdirs();
        }

        outputPath += filename + AudioUtils.getExtension(audio.getPath());
    }

    /**
     * Refuses to overwrite: an existing file at outputPath stops the save with a toast.
     */
    private boolean outputExists() {
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * -ss is placed before -i so FFmpeg seeks the input; the duration is exact seconds from
     * milliseconds, e.g. 12,500 to 47,250 ms gives -t 34.75.
     */
    private void trimAndSave(String filename, int cutSeconds) {
        buildOutputPath(filename);
        if (outputExists()) {
            return;
        }

        long startTime = rangeSeekBar.getSelectedMinValue().longValue();
        double duration = (rangeSeekBar.getSelectedMaxValue().longValue() - startTime) / 1000.0;
        String[] command;
        // FLAC output is re-encoded; other formats are stream-copied
        if (outputPath.contains(FLAC_EXTENSION)) {
            command = new String[]{OPT_SEEK_START, AudioUtils.formatFfmpegTime(startTime), OPT_INPUT, audio.getPath(), OPT_DURATION, String.valueOf(duration), outputPath};
        } else {
            command = new String[]{OPT_SEEK_START, AudioUtils.formatFfmpegTime(startTime),
                    OPT_INPUT, audio.getPath(), OPT_DURATION,
                    String.valueOf(duration), "-async", "-1", "-c", "copy", outputPath};
        }

        // The dialog is shown before FFmpeg starts so the progress and result callbacks find it.
        showProgressDialog();
        runFfmpeg(command, outputPath, filename);
    }

    @Override
    public void onDialogDismiss() {

    }
}
