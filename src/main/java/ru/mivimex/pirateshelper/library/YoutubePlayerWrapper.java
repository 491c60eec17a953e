/*
 * Plays a YouTube video on top of the current Unity activity and tells the Unity object "Code
 * Youtube" when playback ends. showVideo inserts a full-size RelativeLayout beside the first leaf
 * view, hosts a YouTubePlayerFragment in it and initializes it with this object as listener. On
 * success loadVideo forces fullscreen and starts the video. Playback stopping after it has begun,
 * or leaving fullscreen, tears things down and sends CloseYouTube back to Unity.
 */
package ru.mivimex.pirateshelper.library;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.unity3d.player.UnityPlayer;

public class YoutubePlayerWrapper implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener, YouTubePlayer.OnFullscreenListener {
    static final String UnityYoutubeObjectName = "Code Youtube";
    static final String UnityStopYoutubeMethodName = "CloseYouTube";
    static final String API_KEY = "YOUR_YOUTUBE_API_KEY";


    /**
     * The fragment and layout are set on the UI thread by showVideo; release clears both fields to
     * null.
     */
    YouTubePlayerFragment fragment;
    Activity unityActivity;
    YouTubePlayer player;
    RelativeLayout mainLayout;
    ViewGroup topViewGroup;

    String videoId;

    /**
     * isPlaying is set only by the first onPlaying, and onStopped acts only while it is true;
     * isClosed makes release run its teardown once.
     */
    boolean isPlaying = false;
    boolean isInited = false;
    boolean isClosed = false;

    public void showVideo(String _videoId)
    {
        unityActivity = UnityPlayer.currentActivity;
        videoId = _videoId;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup _rootView = (ViewGroup) unityActivity.findViewById(android.R.id.content);

                View topMostView = getLeafView(_rootView);

                topViewGroup = (ViewGroup) topMostView.getParent();

                mainLayout = new RelativeLayout(unityActivity);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                // The transaction below adds the fragment by container id, so the new layout needs
                // an id; it is derived from the leaf's id.
                mainLayout.setId(topMostView.getId() + 1);
                topViewGroup.addView(mainLayout, rlp);

                fragment = YouTubePlayerFragment.newInstance();

                FragmentManager fragmentManager = unityActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(mainLayout.getId(), fragment);
                fragmentTransaction.commit();

                // Initialization is asynchronous and reports back through onInitializationSuccess
                // or onInitializationFailure on this object.
                fragment.initialize(API_KEY, YoutubePlayerWrapper.this);
            }
        });
    }

    public void release()
    {
        if (!isClosed) {
            // Set before posting, so a second release call posts nothing more.
            isClosed = true;

            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null)
                    {
                        // Clearing the control flags drops the always-fullscreen-in-landscape rule
                        // so the following setFullscreen(false) can apply.
                        player.setFullscreenControlFlags(0);
                        player.setFullscreen(false);
                    }

                    if (mainLayout != null && topViewGroup != null) {
                        mainLayout.setVisibility(View.INVISIBLE);
                        topViewGroup.removeView(mainLayout);
                        mainLayout = null;
                    }

                    if (fragment != null) {
                        FragmentManager fragmentManager = unityActivity.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commit();
                        fragment = null;
                    }
                }
            });
        }
    }


    /**
     * Depth-first search that returns the first non-ViewGroup descendant in child order; a
     * ViewGroup with no children yields null, so the search moves to the next sibling. Example:
     * content holding an empty FrameLayout and then a SurfaceView returns the SurfaceView.
     */
    View getLeafView(View view)
    {
        View leafView = null;
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View chview = vg.getChildAt(i);
                leafView = getLeafView(chview);
                if (leafView != null)
                {
                    return leafView;
                }
            }
        }
        else
        {
            leafView = view;
        }
        return leafView;
    }


    void sendUnityMessage(String methodName)
    {
        // Unity receives an empty string as the argument.
        sendUnityMessage(methodName, "");
    }
    void sendUnityMessage(String methodName, String arg)
    {
        UnityPlayer.UnitySendMessage(UnityYoutubeObjectName, methodName,   arg);
    }

    void loadVideo(YouTubePlayer _player)
    {
        // Resets the flags so a fresh player starts with playback not yet seen and teardown not
        // yet done.
        isInited=false;
        isPlaying=false;
        isClosed=false;
        player = _player;
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
        player.setFullscreen(true);
        player.setPlaybackEventListener(this);
        player.setOnFullscreenListener(this);
        player.loadVideo(videoId);
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        sendUnityMessage(UnityStopYoutubeMethodName);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer _player, boolean wasRestored) {
        // A restored player is not given a new video to load.
        if (!wasRestored) {
            loadVideo(_player);
        }
    }

    @Override
    public void onStopped() {
        // A stop before the first onPlaying is ignored, and isPlaying is cleared here so later
        // stops do nothing.
        if (isPlaying) {
            isPlaying = false;
            release();
            sendUnityMessage(UnityStopYoutubeMethodName);
        }
    }

    @Override
    public void onPlaying() {
        if (!isInited)
        {
            isPlaying = true;
            isInited = true;
        }
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onBuffering(boolean isBuffering) {

    }

    @Override
    public void onSeekTo(int timeMillis) {

    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        if (!isFullscreen)
        {
            if (player != null)
            {
                // The null check is repeated inside the runnable because another posted run may
                // already have released the player; nulling the field first keeps the release and
                // message to a single run.
                unityActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            YouTubePlayer tmpPlayer = player;
                            player = null;
                            tmpPlayer.release();
                            sendUnityMessage(UnityStopYoutubeMethodName);
                        }
                    }
                });

            }
        }
    }
}
