/*
 * Bundles every listener a video control view uses into one object: play, pause and done clicks, a
 * subtitle click, seek bar changes, audio track and subtitle list selections, a background click
 * and a language icon click, plus a VideoControlViewCallback. Each of the ten fields has a plain
 * getter and setter. Values are stored as given, with no validation, copying or required call
 * order. A getter whose setter was never called returns null, so a consumer wiring views from this
 * container must handle a missing listener.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

public class ControlViewCallbackContainer {

    private View.OnClickListener playButtonListener;
    private View.OnClickListener pauseButtonListener;
    private View.OnClickListener doneButtonListener;
    /**
     * A plain click listener for a subtitle control. This is separate from
     * subtitleSelectedListener, which receives item selections from an AdapterView.
     */
    private View.OnClickListener subtitleOnClickListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * Receives item selections from an AdapterView listing audio tracks, with the selected
     * position and id.
     */
    private AdapterView.OnItemSelectedListener audioTrackSelectedListener;
    /**
     * Item-selection listener for the subtitle list, distinct from the subtitle click listener
     * above.
     */
    private AdapterView.OnItemSelectedListener subtitleSelectedListener;
    /**
     * Click listener for the view behind the controls.
     */
    private View.OnClickListener backGroundViewListener;
    private View.OnClickListener languageIconListener;
    private VideoControlViewCallback videoControlViewCallback;

    public View.OnClickListener getPlayButtonListener() {
        return playButtonListener;
    }

    public void setPlayButtonListener(View.OnClickListener playButtonListener) {
        this.playButtonListener = playButtonListener;
    }

    public View.OnClickListener getPauseButtonListener() {
        return pauseButtonListener;
    }

    public void setPauseButtonListener(View.OnClickListener pauseButtonListener) {
        this.pauseButtonListener = pauseButtonListener;
    }

    public View.OnClickListener getDoneButtonListener() {
        return doneButtonListener;
    }

    public void setDoneButtonListener(View.OnClickListener doneButtonListener) {
        this.doneButtonListener = doneButtonListener;
    }

    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return seekBarListener;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    public AdapterView.OnItemSelectedListener getAudioTrackSelectedListener() {
        return audioTrackSelectedListener;
    }

    public void setAudioTrackSelectedListener(AdapterView.OnItemSelectedListener audioTrackSelectedListener) {
        this.audioTrackSelectedListener = audioTrackSelectedListener;
    }


    public void setBackGroundViewListener(View.OnClickListener backGroundViewListener) {
        this.backGroundViewListener = backGroundViewListener;
    }

    public View.OnClickListener getBackGroundViewListener() {
        return backGroundViewListener;
    }

    public View.OnClickListener getLanguageIconListener() {
        return languageIconListener;
    }

    public void setLanguageIconListener(View.OnClickListener languageIconListener) {
        this.languageIconListener = languageIconListener;
    }

    public VideoControlViewCallback getVideoControlViewCallback() {
        return videoControlViewCallback;
    }

    public void setVideoControlViewCallback(VideoControlViewCallback videoControlViewCallback) {
        this.videoControlViewCallback = videoControlViewCallback;
    }

    public AdapterView.OnItemSelectedListener getSubtitleSelectedListener() {
        return subtitleSelectedListener;
    }

    public void setSubtitleSelectedListener(AdapterView.OnItemSelectedListener subtitleSelectedListener) {
        this.subtitleSelectedListener = subtitleSelectedListener;
    }

    public void setSubtitleOnClickListener(View.OnClickListener subtitleOnClickListener) {
        this.subtitleOnClickListener = subtitleOnClickListener;
    }

    public View.OnClickListener getSubtitleOnClickListener() {
        return subtitleOnClickListener;
    }
}
