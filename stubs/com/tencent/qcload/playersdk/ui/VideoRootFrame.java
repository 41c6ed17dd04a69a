/*
 * Stand-in for the Tencent cloud video player SDK (com.tencent.qcload.playersdk), which no package
 * registry serves. Nothing is decoded: the player shows its menu and a full-screen toggle, reports
 * state 3 (playing) once on screen, and keeps the position it is sought to. Only the members this
 * app calls.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout {
    private static final int STATE_PLAYING = 3;

    private final LinearLayout menuBar;
    private PlayerListener listener;
    private UiChangeInterface fullScreenHandler;
    private boolean fullScreen = false;
    private int currentTime = 0;

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuBar = new LinearLayout(context);
        addView(menuBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        Button toggle = new Button(context);
        toggle.setText("全屏");
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenHandler != null) {
                    fullScreenHandler.OnChange();
                }
                fullScreen = !fullScreen;
            }
        });
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setMenu(List<TitleMenu> menus) {
        menuBar.removeAllViews();
        for (final TitleMenu menu : menus) {
            Button item = new Button(getContext());
            item.setText(menu.MenuText);
            item.setCompoundDrawablesWithIntrinsicBounds(menu.iconId, 0, 0, 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.action.action();
                }
            });
            menuBar.addView(item);
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setToggleFullScreenHandler(UiChangeInterface handler) {
        fullScreenHandler = handler;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void play(final List<VideoInfo> videos) {
        currentTime = 0;
        // Playing starts once the player is on screen.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (videos.isEmpty()) {
                    listener.onError(new IllegalArgumentException("no video to play"));
                } else {
                    listener.onStateChanged(STATE_PLAYING);
                }
            }
        });
    }

    public void seekTo(int time) {
        currentTime = time;
    }

    /**
     * Gives back only the last position passed to seekTo, or 0 after play, and never advances as
     * it would while the SDK plays a video.
     */
    public int getCurrentTime() {
        return currentTime;
    }

    /**
     * An empty body in this stub, since nothing plays here; in the SDK it pauses playback.
     */
    public void pause() {
    }

    public void release() {
    }
}
