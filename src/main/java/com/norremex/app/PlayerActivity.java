/*
 * Plays a list of MP4 videos described by the JSON string extra "json": a "urls" array of objects
 * with "text" and "url", plus an optional "startTime". A title menu item "关闭" finishes the
 * activity. Full-screen toggles swap the orientation. The first time the player reaches state 3,
 * it seeks to startTime once. finish pauses the player, returns its position as "CurrentTime" with
 * RESULT_OK, and releases it.
 */
package com.norremex.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.tencent.qcload.playersdk.ui.PlayerActionInterface;
import com.tencent.qcload.playersdk.ui.TitleMenu;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends CordovaActivity {
	VideoRootFrame player;
	private RelativeLayout playerLayout;
	/**
	 * Becomes false after the first seek, so later entries into state 3 do not jump back to
	 * startTime.
	 */
	private boolean playTimes = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		playerLayout = (RelativeLayout)findViewById(R.id.playerLayout);
		String myJson = getIntent().getStringExtra("json");
		try {
			final JSONObject json = new JSONObject(myJson);
			player = (VideoRootFrame) findViewById(R.id.player);
			List<TitleMenu> videoTitleMenus = new ArrayList<TitleMenu>();
	        TitleMenu icon = new TitleMenu();
	        icon.iconId = R.drawable.closeicon;
	        icon.MenuText = "关闭";
	        icon.action = new PlayerActionInterface() {
	            @Override
	            public void action() {
	                finish();
	            }
	        };
	        videoTitleMenus.add(icon);
	        player.setMenu(videoTitleMenus);
			
			List<VideoInfo> videos = new ArrayList<VideoInfo>();
			int i = 0;
			// A urls entry missing "text" or "url" throws. The catch below then skips play and all
			// later setup.
			while(json.getJSONArray("urls").length() > i){
			VideoInfo v = new VideoInfo();
			JSONObject url = json.getJSONArray("urls").getJSONObject(i);		
            v.description = url.getString("text");
            v.type = VideoInfo.VideoType.MP4;
            v.url = url.getString("url");
            videos.add(v);
            i ++;
			}
			player.setListener(new PlayerListener() {
			    @Override
			    public void onError(Exception ex) {
			        ex.printStackTrace();
			    }

			    @Override
			    public void onStateChanged(int state) {
			        Log.d(CordovaActivity.TAG, "player states:" + state);
			    }
			});
			player.play(videos);
			player.setToggleFullScreenHandler(new UiChangeInterface() {
				
				@SuppressLint("SourceLockedOrientationActivity")
				@Override
				public void OnChange() {
					// Leaving full screen goes to portrait; otherwise the screen is forced to
					// landscape.
					if(player.isFullScreen()){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			});
			player.setListener(new PlayerListener() {
				
				@SuppressLint("SourceLockedOrientationActivity")
				@Override
				public void onStateChanged(int state) {
					Log.d("Jersey", "onStateChanged:" + state);
					// Example: with startTime 90, the first state 3 seeks to 90 and forces
					// landscape; a startTime of 0 or absent never seeks.
					if(state == 3) {
						try {
							if(playTimes && !json.isNull("startTime") && json.getInt("startTime") > 0)	{
								player.seekTo(json.getInt("startTime"));
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								playTimes = false;
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onError(Exception ex) {
					Log.d("Jersey", "onError:" + ex);
					
				}
			});
			if(!json.isNull("startTime"))	{
				json.getInt("startTime");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
    @Override
    public void finish() {
    	// player stays null if the JSON failed to parse, so then the activity finishes without
    	// setting a result.
    	if (player != null) {
    		player.pause();
    		player.getCurrentTime();
    		Intent data = new Intent();
    		// The position is read after pausing and before release, while the player is still
    		// usable.
    		data.putExtra("CurrentTime", player.getCurrentTime());
    		setResult(RESULT_OK,data);
    		player.release();
    	}
        super.finish();
    }
    
}
