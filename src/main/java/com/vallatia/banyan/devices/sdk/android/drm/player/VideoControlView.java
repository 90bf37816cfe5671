/*
 * A playback overlay built from a layout that is looked up by name in the host app's package, with
 * its buttons, seek bar, spinners and background areas wired to listeners taken from a
 * ControlViewCallbackContainer. The constructor inflates and sets up the controls, registers a
 * system UI visibility listener on the activity's decor view, and starts a timer that keeps hiding
 * the system bars while the overlay is not showing. show() and hide() pick one of two modes: on
 * no-touch screens they switch this view's own visibility, and otherwise they set system UI flags,
 * so the visibility listener shows or hides the overlay in response. The isShowing flag is shared
 * by that listener, the timer task and callers, and release() stops the timer and detaches the
 * view. The context must be an Activity, and a FragmentActivity for the TV settings dialog.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallatia.banyan.devices.sdk.android.dm.util.StringUtil;
import com.vallatia.banyan.devices.sdk.android.drm.TvOptionsFragment;
import com.vallatia.banyan.devices.sdk.android.drm.player.adapter.CustomArrayStringAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.util.SubtitleUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoControlView extends FrameLayout {

    private static final String TAG = VideoControlView.class.getName();
    /**
     * The seek bar works in thousandths of the duration; updateSeekBar and updateTime convert
     * between media position and bar units with this value, e.g. 30000 ms of 120000 ms gives 250.
     */
    private static final int MAX_SEEK_BAR = 1000;

    // Playback controls
    private ImageButton mPlayButton, mPauseButton, mDoneButton;

    private SeekBar mSeekBar;
    private TextView mTotalTimeTextView, mCurrentTimeTextView, mSubtitleTextView;
    private Spinner mLanguageSelector;
    /**
     * Supplies every listener and the add/remove callbacks; it must be set before initControlView
     * runs, because that method reads it at once.
     */
    private ControlViewCallbackContainer mCallbackContainer;
    private HideSystemBarTask hideSystemBarTask;
    private Timer hideSystemBarTimer;

    /**
     * When true, the seek bar is not made visible by initializeSeekBar and the advert text view is
     * shown instead.
     */
    private boolean mIsAdvertisement;
    /**
     * Read by the timer task on the UI thread to decide whether to re-hide the bars; set by
     * showVideoControlView, hideVideoControlView and the first show() that attaches this view.
     */
    private boolean isShowing;
    private Context mContext;
    /**
     * The surface group inside the player view; show() attaches this view to it once and release()
     * removes it.
     */
    private ViewGroup mParentViewGroup;
    private String mVideoTitle;
    /**
     * Limits the attach check in show() to its first call.
     */
    private boolean firstExecution = true;
    private Spinner mSubtitleTrackSpinner;
    /**
     * Chooses between toggling the overlay itself (true) and changing system UI flags (false) in
     * show() and hide().
     */
    private boolean isNoTouchScreen;

    /**
     * Leaves every control and the context unset; only the full constructor below builds the
     * overlay.
     */
    public VideoControlView(Context context) {
        super(context);
    }

    /**
     * Order matters: the fields are assigned before initControlView reads the callbacks and the
     * advert flag, mParentViewGroup is resolved before anything can call show() or release(), and
     * the timer starts only after the visibility listener is registered.
     */
    @SuppressLint("InflateParams")
    public VideoControlView(Context context, View playerView,
                            String videoTitle, ControlViewCallbackContainer callbackContainer,
                            boolean isAdvertisement, String advText, boolean isNoTouchScreen) {
        super(context);
        mContext = context;
        mVideoTitle = videoTitle;
        mCallbackContainer = callbackContainer;
        mIsAdvertisement = isAdvertisement;
        this.isNoTouchScreen = isNoTouchScreen;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getIdentifier returns 0 when the host app has no resource of that name, so the app must
        // ship a layout called piks_player_control.
        int piks_player_controlId = mContext.getResources().getIdentifier("piks_player_control", "layout", mContext.getPackageName());
        // Inflated with a null root so that the MATCH_PARENT params given to addView below are the
        // ones applied.
        View view = inflater.inflate(piks_player_controlId, null);
        initControlView(view, advText);

        FrameLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );

        addView(view, params);

        int videoSurfaceViewGroupId = mContext.getResources().getIdentifier("videoSurfaceViewGroup", "id", mContext.getPackageName());
        // The surface group is looked up inside the given player view, not inside this overlay.
        mParentViewGroup = ((FrameLayout) playerView.findViewById(videoSurfaceViewGroupId));

        // Initialize android:systemUiVisibilityListener for hiding system
        // menu bar
        initializeSystemUi();

        hideSystemNavigationProcess();
    }

    private void hideSystemNavigationProcess()
    {
        // A new task and timer are made on each call; Timer runs the task on its own background
        // thread, which is why the task posts its work to the UI thread.
        hideSystemBarTask = new HideSystemBarTask();
        hideSystemBarTimer = new Timer();
        // First run immediately, then every 3000 ms until release() cancels the task and its timer.
        hideSystemBarTimer.schedule(hideSystemBarTask, 0, 3000);
    }

    /**
     * Cancelling the task and its timer's thread stops further periodic hides; the view then stops
     * listening to the system bars and is detached from the player's surface group.
     */
    public void release() {
        if (null != hideSystemBarTask) {
            hideSystemBarTask.cancel();
        }
        if (null != hideSystemBarTimer) {
            hideSystemBarTimer.cancel();
        }
        ((Activity)mContext).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);

        // Detaches this view from the surface group that show() attached it to.
        mParentViewGroup.removeView(this);
    }

    /**
     * In touch mode this listener drives the overlay: showNativeControls clears the fullscreen
     * flag, so the overlay is shown, and hideNativeControls sets it, so the overlay is hidden.
     */
    private void initializeSystemUi() {
        View decorView = ((Activity)mContext).getWindow().getDecorView();
        decorView
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Fullscreen flag unset means the system bar is shown,
                        // fullscreen flag set means it is hidden
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // With a null action and text, showVideoControlViewForAction hides
                            // both speed labels.
                            showVideoControlView(null, null);
                        } else {
                            hideVideoControlView();
                        }
                    }
                });
    }

    /**
     * Show custom video controls if necessary
     * @param action
     * @param additionalInfo
     */
    private void showVideoControlView(VideoControlViewActions action, String additionalInfo) {
        // Visibility and speed labels are set before isShowing and the callback, and the 90 dp
        // margin lifts subtitles above the visible controls.
        setVisibility(View.VISIBLE);
        showVideoControlViewForAction(action, additionalInfo);
        isShowing = true;
        mCallbackContainer.getVideoControlViewCallback().onControlViewAdded();
        setSubtitleMargin(90);
    }

    /**
     * Additional behavior for VideoControlView
     * @param action
     * @param additionalInfo
     */
    private void showVideoControlViewForAction(VideoControlViewActions action, String additionalInfo) {
        // A speed label appears only when both an action and a text are given, and hides the
        // other one; any other combination hides both labels.
        if (null != action && action.equals(VideoControlViewActions.FAST_FORWARD) && null != additionalInfo) {
            setTextToTextView("ffSpeed", additionalInfo);
            hideView("rewindSpeed");
        }
        else if (null != action && action.equals(VideoControlViewActions.REWIND) && null != additionalInfo) {
            setTextToTextView("rewindSpeed", additionalInfo);
            hideView("ffSpeed");
        }
        else {
            hideView("ffSpeed");
            hideView("rewindSpeed");
        }
    }

    /**
     * Set text to a text view
     * @param textViewId
     * @param speed
     */
    private void setTextToTextView(String textViewId, String speed) {
        // Ids are resolved by name on each call; when the layout has no such view, tv is null and
        // the text is dropped.
        int viewResId = mContext.getResources().getIdentifier(textViewId, "id", mContext.getPackageName());
        TextView tv = (TextView) findViewById(viewResId);
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(speed);
        }
    }

    /**
     * Hide a view
     * @param viewId
     */
    private void hideView(String viewId) {
        int viewResId = mContext.getResources().getIdentifier(viewId, "id", mContext.getPackageName());
        View view = findViewById(viewResId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Hide custom video controls
     */
    private void hideVideoControlView() {
        // The 20 dp subtitle margin matches controls that are gone, as opposed to 90 dp while they
        // are shown.
        setVisibility(View.GONE);
        hideView("ffSpeed");
        hideView("rewindSpeed");
        setSubtitleMargin(20);
        isShowing = false;
        mCallbackContainer.getVideoControlViewCallback().onControlViewRemoved();
    }

    /**
     * Fill the language selector with the audio tracks and register the audio track listener
     * @param audioTracks
     */
    public void addLanguageItems(ArrayList<String> audioTracks) {
        // Fewer than two tracks leaves nothing to choose: the selector is dimmed to alpha 51 of
        // 255 and disabled, and any earlier adapter and listener are kept; e.g. a single track
        // leaves it disabled.
        if (null == audioTracks || audioTracks.size() == 0
                || audioTracks.size() == 1) {
            mLanguageSelector.getBackground().setAlpha(51);
            mLanguageSelector.setEnabled(false);
        } else {
            mLanguageSelector.getBackground().setAlpha(255);
            mLanguageSelector.setEnabled(true);

            // The list is copied into an array, since CustomArrayStringAdapter is built from a
            // String array.
            String[] options = audioTracks.toArray(new String[audioTracks
                    .size()]);
            CustomArrayStringAdapter mLanguageAdapter = new CustomArrayStringAdapter(
                    mContext, options);
            mLanguageSelector.setAdapter(mLanguageAdapter);
            // The listener is set after the adapter so that selections map to the new track order.
            mLanguageSelector
                    .setOnItemSelectedListener(mCallbackContainer
                            .getAudioTrackSelectedListener());
        }
    }

    /**
     * If subtitles already in String[] format, simply initialize appropriate spinner in view
     * @param streams
     */
    public void addSubtitleItems(String[] streams) {
        initializeSubtitleTrackSpinner(streams);
    }

    /**
     * Parse a string of subtitles from single json obj, then initialize subtitles in control view
     * @param jsonSubtitles
     */
    public void addSubtitleItems(String jsonSubtitles)
    {
        // getPrettySubtitles turns the JSON into display strings; a null or short result is
        // handled by the spinner setup as "no choice".
        String[] options = SubtitleUtil.getPrettySubtitles(jsonSubtitles);
        initializeSubtitleTrackSpinner(options);
    }

    private void initializeSubtitleTrackSpinner(String[] options) {
        // The layout may lack a subtitle spinner; then this call does nothing.
        if(mSubtitleTrackSpinner != null) {
            // As with audio, zero or one option disables and dims the spinner, and two or more
            // install a new adapter and the subtitle listener.
            if (options == null || options.length <= 1) {
                mSubtitleTrackSpinner.getBackground().setAlpha(51);
                mSubtitleTrackSpinner.setEnabled(false);
            } else {
                mSubtitleTrackSpinner.getBackground().setAlpha(255);
                mSubtitleTrackSpinner.setEnabled(true);

                CustomArrayStringAdapter subtitleTrackSpinnerAdapter = new CustomArrayStringAdapter(mContext, options);
                mSubtitleTrackSpinner.setAdapter(subtitleTrackSpinnerAdapter);
                mSubtitleTrackSpinner.setOnItemSelectedListener(mCallbackContainer.getSubtitleSelectedListener());
            }
        }
    }

    /**
     * Initialize Audio tracks and subtitles, only for TV UI
     * @param languages
     * @param languageSelected
     * @param subtitles
     * @param subtitleSelected
     */
    public void showSettingsForTv(String[] languages, int languageSelected,
                                  String[] subtitles, int subtitleSelected) {
        // newInstance may give null, in which case no dialog is shown; the context is cast to
        // FragmentActivity to reach its fragment manager.
        DialogFragment dialogFragment = TvOptionsFragment.newInstance(
                languages, languageSelected, subtitles, subtitleSelected);
        if (dialogFragment != null) {
            dialogFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Apart from doneButton, every control looked up here is used without a null check, so the
     * layout must contain each of these ids.
     */
    private void initControlView(View view, String advText) {
        // Open sans regular typeface
        int open_sans_regularId = mContext.getResources().getIdentifier("open_sans_regular", "raw", mContext.getPackageName());
        Typeface openSansRegular = PIKSTypeFaceLoader.getFontFromRes(mContext, open_sans_regularId);

        // Nexa book typeface
        int nexaBookId = mContext.getResources().getIdentifier("nexa_book_webfont", "raw", mContext.getPackageName());
        Typeface nexaBookFont = PIKSTypeFaceLoader.getFontFromRes(
                mContext, nexaBookId);

        //Initialize Play button
        int playButtonId = mContext.getResources().getIdentifier("playButton", "id", mContext.getPackageName());
        mPlayButton = (ImageButton) view.findViewById(playButtonId);
        mPlayButton.setOnClickListener(mCallbackContainer.getPlayButtonListener());

        //Initialize Pause button
        int pauseButtonId = mContext.getResources().getIdentifier("pauseButton", "id", mContext.getPackageName());
        mPauseButton = (ImageButton) view.findViewById(pauseButtonId);
        mPauseButton.setOnClickListener(mCallbackContainer.getPauseButtonListener());

        // Initialize Seek bar / video position slider
        initializeSeekBar(view, mIsAdvertisement, advText);

        // Initialize Current play back time
        int currTimeId = mContext.getResources().getIdentifier("currTime", "id", mContext.getPackageName());
        mCurrentTimeTextView = (TextView) view.findViewById(currTimeId);
        mCurrentTimeTextView.setTypeface(openSansRegular);
        mCurrentTimeTextView.setTextColor(Color.WHITE);

        //Initialize Total time
        int totalTimeId = mContext.getResources().getIdentifier("totalTime", "id", mContext.getPackageName());
        mTotalTimeTextView = (TextView) view.findViewById(totalTimeId);
        mTotalTimeTextView.setTypeface(openSansRegular);
        mTotalTimeTextView.setTextColor(Color.WHITE);

        // Initialize done button
        int doneButtonId = mContext.getResources().getIdentifier("doneButton", "id", mContext.getPackageName());
        mDoneButton = (ImageButton) view.findViewById(doneButtonId);
        if(null != mDoneButton) {
            mDoneButton.setOnClickListener(mCallbackContainer.getDoneButtonListener());
        }

        //Initialize Content title
        int contentTitleId = mContext.getResources().getIdentifier("contentTitle", "id", mContext.getPackageName());
        TextView titleTextView = (TextView) view.findViewById(contentTitleId);
        titleTextView.setTypeface(nexaBookFont);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setText(mVideoTitle);

        int languageSelectorId = mContext.getResources().getIdentifier("languageSelector", "id", mContext.getPackageName());
        mLanguageSelector = (Spinner) view.findViewById(languageSelectorId);


        int playPauseLayoutId = mContext.getResources().getIdentifier("playPause", "id", mContext.getPackageName());
        View playPauseLayout = view.findViewById(playPauseLayoutId);

        int bottomLeftId = mContext.getResources().getIdentifier("bottom_left", "id", mContext.getPackageName());
        View bottomLeftLayout = view.findViewById(bottomLeftId);

        int titleBarId = mContext.getResources().getIdentifier("titleBar", "id", mContext.getPackageName());
        View titleBar = view.findViewById(titleBarId);

        // The play/pause area, the bottom-left area and the title bar all share one background
        // listener, so taps on any of them reach the same handler.
        playPauseLayout.setOnClickListener(mCallbackContainer
                .getBackGroundViewListener());
        bottomLeftLayout.setOnClickListener(mCallbackContainer
                .getBackGroundViewListener());
        titleBar.setOnClickListener(mCallbackContainer
                .getBackGroundViewListener());

        int subtitleTrackSpinnerId = mContext.getResources().getIdentifier("subtitleTrackSpinner", "id", mContext.getPackageName());
        // This may be null when the layout has no subtitle spinner; initializeSubtitleTrackSpinner
        // checks for that.
        mSubtitleTrackSpinner = (Spinner) view.findViewById(subtitleTrackSpinnerId);



    }

    /**
     * The bar always gets the 0 to 1000 range and the seek listener; for adverts it keeps the
     * visibility it has in the layout, and the advert text replaces the layout's text only when it
     * is non-empty.
     */
    private void initializeSeekBar(View view, boolean isAdvertisement, String advText) {
        int seekBarId = mContext.getResources().getIdentifier("seekBar", "id", mContext.getPackageName());
        mSeekBar = (SeekBar) view.findViewById(seekBarId);
        mSeekBar.setMax(MAX_SEEK_BAR);
        mSeekBar.setOnSeekBarChangeListener(mCallbackContainer
                .getSeekBarListener());

        if (isAdvertisement) {
            int advTextId = mContext.getResources().getIdentifier("advText", "id", mContext.getPackageName());
            TextView advTextView = (TextView) view.findViewById(advTextId);
            advTextView.setVisibility(VISIBLE);
            if (advText != null && advText.length() > 0) {
                advTextView.setText(advText);
            }
        } else {
            mSeekBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the subtitle margin and the play/pause pair, attaches this view to the surface group on
     * first use, then shows the controls in the mode chosen by isNoTouchScreen.
     */
    public void show(boolean isPlaying, VideoControlViewActions action, String additionalInfo) {
        setSubtitleMargin(90);

        if (isPlaying) {
            mPlayButton.setVisibility(GONE);
            mPauseButton.setVisibility(VISIBLE);
        } else {
            mPlayButton.setVisibility(VISIBLE);
            mPauseButton.setVisibility(GONE);
        }

        // On the first call, this view is added to the surface group unless that group already
        // holds a view with the piks_player_control id; firstExecution is cleared either way.
        if(firstExecution) {
            int piks_player_controlId = mContext.getResources().getIdentifier("piks_player_control", "id", mContext.getPackageName());
            View controlView = mParentViewGroup.findViewById(piks_player_controlId);
            if (null == controlView) {
                FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mParentViewGroup.addView(this, params);
                isShowing = true;
            }
            firstExecution = false;
        }

        if (isNoTouchScreen) {
            showVideoControlView(action, additionalInfo);
        }
        else {
            // In touch mode the overlay becomes visible only through the visibility listener, once
            // the fullscreen flag is cleared.
            showNativeControls();
        }
    }

    public void hide() {
        setSubtitleMargin(20);
        // Clears the selector's selected state so it does not stay marked after the controls go
        // away.
        mLanguageSelector.setSelected(false);
        if (isNoTouchScreen) {
            hideVideoControlView();
        }
        else {
            hideNativeControls();
        }
    }

    /**
     * Swaps only the play/pause buttons, without changing visibility, margins or isShowing.
     */
    public void refreshView(boolean isPlaying) {
        if (isPlaying) {
            Log.d("", "Showing button pause");
            mPlayButton.setVisibility(GONE);
            mPauseButton.setVisibility(VISIBLE);
        } else {
            Log.d("", "Showing button play");
            mPlayButton.setVisibility(VISIBLE);
            mPauseButton.setVisibility(GONE);
        }
    }

    /**
     * Update position of SeekBar
     * @param duration to determine newBarPosition
     * @param currPosition as current video position
     * @throws IllegalStateException
     */
    public void updateSeekBar(long duration, long currPosition)
            throws IllegalStateException {

        // A zero or negative duration skips the update, which avoids dividing by zero; e.g. 45000
        // ms of 90000 ms gives progress 500.
        if (null != mSeekBar && duration > 0) {
            // Multiplying before dividing in long arithmetic keeps precision; dividing first would
            // give 0 for any position shorter than the duration.
            long newBarPosition = (currPosition * MAX_SEEK_BAR) / duration;
            mSeekBar.invalidate();
            mSeekBar.setProgress((int) newBarPosition);
            if (mCurrentTimeTextView != null) {
                mCurrentTimeTextView.setText(StringUtil.formatTime(currPosition));
            }

        }
    }

    /**
     * Update time for state of video
     * @param newBarPosition new bar position
     * @param duration total duration of video
     */
    public void updateTime(int newBarPosition, long duration) {
        // The inverse of updateSeekBar: bar 250 with a duration of 120000 ms gives 30000 ms, and
        // because duration is long the product is computed in long.
        long currPosition = newBarPosition * duration / MAX_SEEK_BAR;

        if (null != mCurrentTimeTextView) {
            mCurrentTimeTextView.setText(StringUtil.formatTime(currPosition));
        }
    }

    /**
     * Adds hide-navigation and fullscreen to the layout flags; the fullscreen bit makes the
     * visibility listener hide the overlay.
     */
    @TargetApi(19)
    private void hideNativeControls() {
        Log.d(TAG, "hideNativeControls");
        ((Activity)mContext).getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

    }

    /**
     * Keeps the stable, full-screen layout flags so the content does not resize, but drops the
     * hide flags; the cleared fullscreen bit makes the listener show the overlay.
     */
    @TargetApi(16)
    private void showNativeControls() {
        Log.d(TAG, "issue showNativeControls");
        ((Activity)mContext).getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    /**
     * Task used for hiding system status bar after certain interval
     */
    private class HideSystemBarTask extends TimerTask
    {

        /**
         * Runs on the Timer thread, so the window changes are posted to the UI thread.
         */
        @Override
        public void run() {
            ((Activity)mContext).runOnUiThread( new Runnable()
            {

                @Override
                public void run() {

                    Log.d(TAG, "HideSystemBarTask");
                    try {
                        // Re-hides the system bars every cycle while the overlay is not showing,
                        // so bars revealed by a swipe are hidden again within about 3 seconds.
                        if (!isShowing) {
                            hideNativeControls();
                        }
                    } catch (IllegalStateException e)
                    {
                        // The exception is only logged, and the task stays scheduled for its next
                        // run.
                        Log.e(TAG, "IllegalStateException in HideSystemBarTask");
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * The subtitle spinner is not part of this set and keeps its own enabled state.
     */
    public void blockControls(boolean block) {
        mSeekBar.setEnabled(!block);

        if(null != mDoneButton) {
            mDoneButton.setEnabled(!block);
        }

        mPlayButton.setEnabled(!block);
        mPauseButton.setEnabled(!block);
        mLanguageSelector.setEnabled(!block);
    }

    /**
     * Must be called before show(), hide() or any visibility change, because setSubtitleMargin
     * uses this view without a null check.
     */
    public void setSubtitleText(TextView subtitleView) {
        mSubtitleTextView = subtitleView;
    }

    /**
     * Used for setting subtitles above control view
     * @param dp
     */
    private void setSubtitleMargin(int dp) {
        // The margin is given in dp and turned into pixels; e.g. 90 dp at density 2.0 gives 180
        // px.
        Log.d("margins", "Subtitle margin set to " + dp);
        // Get the screen's density scale
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        dp = (int) (dp * scale);

        // The subtitle view's parent must be a RelativeLayout, since its params are cast to that
        // type.
        RelativeLayout.LayoutParams lpTextView = (RelativeLayout.LayoutParams) mSubtitleTextView.getLayoutParams();
        lpTextView.setMargins(0, 0, 0, dp);
        mSubtitleTextView.setLayoutParams(lpTextView);
    }

    /**
     * Set the total time of video
     * @param total time of video stream
     */
    public void setTotalTime(long total) {

        // The duration is formatted by StringUtil.formatTime, the same formatter used for the
        // current time.
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(StringUtil.formatTime(total));
        }
    }

    /**
     * Disable the progress bar
     * @param disable
     */
    public void disableProgressBar(boolean disable) {
        // It only ever hides the bar; passing false leaves the visibility as it was.
        if(disable) {
            mSeekBar.setVisibility(INVISIBLE);
        }
    }

    public ImageButton getPlayButton() {
        return mPlayButton;
    }

    public ImageButton getPauseButton() {
        return mPauseButton;
    }
}
