/*
 * The player side casting needs: a target surface to draw into and the video's width and height.
 */
package com.vallatia.whitebeam.cordova.chromecast;

import android.view.SurfaceHolder;

public interface CastMediaPlayerI {

	void setDisplay(SurfaceHolder holder);
    float getVideoWidth();
    float getVideoHeight();

}
