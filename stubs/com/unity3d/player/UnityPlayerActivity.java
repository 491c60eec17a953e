// Stand-in for Unity's launch activity (part of the Unity engine): it makes itself the current
// activity and shows a view group holding one leaf view, as Unity's player view does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;

        FrameLayout playerView = new FrameLayout(this);
        View surface = new View(this);
        surface.setId(View.generateViewId());
        playerView.addView(surface);
        setContentView(playerView);
    }
}
