// Stand-in for the YouTube Android Player API's player fragment. No video is fetched or drawn: the
// fragment hands its listener a player at once, and that player reports playing when a video is
// loaded.
package com.google.android.youtube.player;

import android.app.Fragment;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new StandInPlayer(), false);
    }

    static class StandInPlayer implements YouTubePlayer {
        private PlaybackEventListener playbackEventListener;

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
        }

        /**
         * This does nothing and never calls the fullscreen listener, unlike the real player.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        @Override
        public void loadVideo(String videoId) {
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        }

        @Override
        public void release() {
            playbackEventListener = null;
        }
    }
}
