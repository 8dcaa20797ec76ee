/*
 * Home menu screen. Five buttons open the audio and video tool screens, and a sixth shows other
 * apps, while a native ad loads into a holder that has a default image as fallback. Each tool
 * button first asks PermissionUtils for storage read and write access under its own request code.
 * When that check returns true the screen is added at once; otherwise onPermissionGranted later
 * receives the code and opens the same screen. After each tool screen is added, the host, which
 * must be MainActivity, is told through onFragmentOpened(true).
 */
package com.dallavan.audiovideocutter.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.utils.PermissionUtils;
import com.dallavan.core.MoreApps;
import com.dallavan.core.NativeAdLoader;
import com.qb.ad.sdk.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener, PermissionUtils.PermissionCallback {
    /**
     * Distinct request codes let onPermissionGranted tell which button started a permission
     * request; the values only need to differ from each other.
     */
    private static final int REQUEST_VIDEO_CUTTER = 2507;
    private static final int REQUEST_VIDEO_MERGER = 2508;
    private static final int REQUEST_MY_STUDIO = 2503;
    private static final int REQUEST_MERGER_AUDIO = 2504;
    private static final int REQUEST_AUDIO_CUTTER = 2505;

    private ImageView adsImage;

    /**
     * Both storage permissions are checked together for every tool screen.
     */
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    public void setupViews() {
        // Buttons are bound first because the ad listener writes to adsImage, which bindButtons
        // assigns.
        bindButtons();
        loadNativeAd();

    }

    private void bindButtons() {
        adsImage = (ImageView) findViewById(R.id.iv_ads_default);
        findViewById(R.id.btn_audio_cutter).setOnClickListener(this);
        findViewById(R.id.btn_video_cutter).setOnClickListener(this);
        findViewById(R.id.btn_merger_audio).setOnClickListener(this);
        findViewById(R.id.btn_video_merger).setOnClickListener(this);
        findViewById(R.id.btn_my_studio).setOnClickListener(this);
        findViewById(R.id.btn_more_app).setOnClickListener(this);

    }

    private void loadNativeAd() {
        // The builder takes the holder FrameLayout, the ad layout and the ad unit id from string
        // resources before build().
        NativeAdLoader nativeAds = new NativeAdLoader.Builder(getContext())
                .setAdContainer((FrameLayout) findViewById(R.id.native_ad_holder))
                .setLayout(R.layout.layout_ad_native)
                .setAdUnitId(getString(R.string.admod_native_id))
                .build();
        nativeAds.loadAd();
        // The default image stays visible until an ad has loaded
        nativeAds.setListener(new NativeAdLoader.Listener() {
            @Override
            public void onAdLoaded() {
                // The loaded ad takes the place of the default image in the holder area.
                adsImage.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailed(int code) {
                // Also restores the default image if a later load fails after an earlier success.
                adsImage.setVisibility(View.VISIBLE);
            }
        });
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        // The arguments Bundle is empty; nothing here reads arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no action.
        switch (view.getId()) {
            case R.id.btn_video_cutter:
                openVideoCutter();
                break;
            case R.id.btn_video_merger:
                openVideoMerger();
                break;
            case R.id.btn_audio_cutter:
                openAudioCutter();
                break;
            case R.id.btn_merger_audio:
                openMergerAudio();
                break;
            case R.id.btn_my_studio:
                openMyStudio();
                break;
            case R.id.btn_more_app:
                // Opens without any permission check, using this fragment's own manager.
                MoreApps.show(getFragmentManager());
                break;
        }
    }

    private void openMyStudio() {
        // The request code, this callback and the false flag are passed through to
        // PermissionUtils; only a true result opens the screen here, otherwise onPermissionGranted
        // does it with the same code.
        if (PermissionUtils.checkPermissions(REQUEST_MY_STUDIO, getActivity(), this, false, permissions)) {
            addFragment(StudioFragment.newInstance());
            ((MainActivity) getActivity()).onFragmentOpened(true);
        }
    }

    private void openMergerAudio() {
        if (PermissionUtils.checkPermissions(REQUEST_MERGER_AUDIO, getActivity(), this, false, permissions)) {
            addFragment(MusicSelectFragment.newInstance());
            ((MainActivity) getActivity()).onFragmentOpened(true);
        }
    }

    private void openVideoMerger() {
        if (PermissionUtils.checkPermissions(REQUEST_VIDEO_MERGER, getActivity(), this, false, permissions)) {
            addFragment(VideoSelectFragment.newInstance());
            ((MainActivity) getActivity()).onFragmentOpened(true);
        }
    }

    private void openVideoCutter() {
        if (PermissionUtils.checkPermissions(REQUEST_VIDEO_CUTTER, getActivity(), this, false, permissions)) {
            Bundle bundle = new Bundle();
            // "data_choose_file" tells MediaListFragment which media type to list; openAudioCutter
            // sends AUDIO_TYPE under the same key.
            bundle.putInt("data_choose_file", MediaListFragment.VIDEO_TYPE);
            addFragment(MediaListFragment.newInstance(bundle));
            ((MainActivity) getActivity()).onFragmentOpened(true);

        }
    }

    private void openAudioCutter() {
        if (PermissionUtils.checkPermissions(REQUEST_AUDIO_CUTTER, getActivity(), this, false, permissions)) {
            Bundle bundle = new Bundle();
            bundle.putInt("data_choose_file", MediaListFragment.AUDIO_TYPE);
            addFragment(MediaListFragment.newInstance(bundle));
            ((MainActivity) getActivity()).onFragmentOpened(true);
        }

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Mirrors the five open methods case by case, so any change to what a button opens must be
        // made in both places; unknown codes do nothing.
        switch (requestCode) {
            case REQUEST_VIDEO_CUTTER:
                Bundle bundle = new Bundle();
                bundle.putInt("data_choose_file", MediaListFragment.VIDEO_TYPE);
                addFragment(MediaListFragment.newInstance(bundle));
                ((MainActivity) getActivity()).onFragmentOpened(true);
                break;
            case REQUEST_VIDEO_MERGER:
                addFragment(VideoSelectFragment.newInstance());
                ((MainActivity) getActivity()).onFragmentOpened(true);
                break;
            case REQUEST_AUDIO_CUTTER:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("data_choose_file", MediaListFragment.AUDIO_TYPE);
                addFragment(MediaListFragment.newInstance(bundle1));
                ((MainActivity) getActivity()).onFragmentOpened(true);
                break;
            case REQUEST_MERGER_AUDIO:
                addFragment(MusicSelectFragment.newInstance());
                ((MainActivity) getActivity()).onFragmentOpened(true);
                break;
            case REQUEST_MY_STUDIO:
                addFragment(StudioFragment.newInstance());
                ((MainActivity) getActivity()).onFragmentOpened(true);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every button id bound above, plus iv_ads_default and
        // native_ad_holder.
        return R.layout.fragment_home;
    }
}
