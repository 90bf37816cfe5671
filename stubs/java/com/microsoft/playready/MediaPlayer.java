// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the player's
// listener types.
package com.microsoft.playready;

public interface MediaPlayer {

    interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    interface OnRepresentationSwitchListener {
        void onRepresentationSwitch(MediaPlayer mp, MediaRepresentation representation, long extra);
    }
}
