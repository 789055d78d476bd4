/*
 * Plays a video from a URL in the starting intent full screen, with standard playback controls and
 * a loading dialog until the player is ready. The system bars are hidden with immersive flags. A
 * listener reapplies the same flags whenever the system visibility changes, so the bars hide again
 * after the user swipes them in.
 */
package ch.rentalia.showdown;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class VideoActivity extends AppCompatActivity {

    public static final String ARG_VIDEO_URL = "video_url";
    public static final String ARG_BACK = "video_back";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });
        String url = this.getIntent().getStringExtra(ARG_VIDEO_URL);
        VideoView player = findViewById(R.id.activity_video_video_player);
        player.setVideoURI(Uri.parse(url));
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the player places its play, pause and seek controls over the
        // video.
        mediaController.setAnchorView(player);
        player.setMediaController(mediaController);
        player.start();
        // The dialog is shown right after start. The prepared listener below dismisses it once the
        // media player is ready to play.
        DialogFragment dialogFragment = LoadingDialog.newInstance();
        dialogFragment.show(getSupportFragmentManager(), null);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dialogFragment.dismiss();
            }
        });
    }
}
