/*
 * The player's main screen. Buttons send action intents to the app's own service, seek bar drags
 * go out as ACTION_SEEK_TO broadcasts, and progress broadcasts move the seek bar. Results arrive
 * through MessageDispatcher: onSuccess brings the song list and onFailure brings the current
 * song's details. onCreate sets up both channels and then sends the RETRIEVE action; onDestroy
 * unregisters the progress receiver.
 */
package su.dorrilia.media.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import su.dorrilia.media.R;
import su.dorrilia.media.callback.ResultCallback;
import su.dorrilia.media.messaging.MessageDispatcher;
import su.dorrilia.media.ui.MusicListFragment;

/**
 * The song list, the now-playing bar with its seek bar, and the buttons that drive MusicService.
 */
public class MainActivity extends Activity implements ResultCallback, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private TextView titleView;
    private TextView artistView;
    private ImageView artView;
    private SeekBar seekBar;

    /**
     * Both extras default to 0 when missing. The max is set before the progress so the progress is
     * not clamped to the old max. For example, duration 215000 and currentPos 60000 put the thumb
     * at about 28%.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            seekBar.setMax(intent.getIntExtra("duration", 0));
            seekBar.setProgress(intent.getIntExtra("currentPos", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titleView = findViewById(R.id.playTitleId);
        artistView = findViewById(R.id.playArtistId);
        artView = findViewById(R.id.artId);
        seekBar = findViewById(R.id.seekBarId);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.preId).setOnClickListener(this);
        findViewById(R.id.playId).setOnClickListener(this);
        findViewById(R.id.pauseId).setOnClickListener(this);
        findViewById(R.id.nextId).setOnClickListener(this);
        findViewById(R.id.effectsId).setOnClickListener(this);

        // Registered before the RETRIEVE action below is sent, so results have a listener when
        // they come back.
        MessageDispatcher.getInstance().setListener(this);
        // Registered once per onCreate and unregistered in onDestroy, so the pair stays balanced.
        registerReceiver(progressReceiver, new IntentFilter("com.example.player.progress.UPDATA"));
        sendAction("com.example.player.RETRIEVE");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    /**
     * Setting the package means this implicit action intent can only reach a service in this app.
     * startService starts the service if needed and delivers each action to it.
     */
    private void sendAction(String action) {
        Intent it = new Intent(action);
        it.setPackage(getPackageName());
        startService(it);
    }

    @Override
    public void onClick(View v) {
        // Each transport button maps to one service action; the effects button opens Yinxiao
        // instead.
        switch (v.getId()) {
            case R.id.preId:
                sendAction("com.example.player.PRE");
                break;
            case R.id.playId:
                sendAction("com.example.player.PLAY");
                break;
            case R.id.pauseId:
                sendAction("com.example.player.PAUSE");
                break;
            case R.id.nextId:
                sendAction("com.example.player.NEXT");
                break;
            case R.id.effectsId:
                startActivity(new Intent(this, Yinxiao.class));
                break;
            default:
                break;
        }
    }

    /**
     * The playlist: a new list fragment shows it.
     */
    @Override
    public void onSuccess(Object result) {
        // A new fragment replaces whatever the container holds on each result.
        // commitAllowingStateLoss lets a result that arrives after onSaveInstanceState commit
        // instead of throwing.
        MusicListFragment fragment = new MusicListFragment();
        // result must be a List, or the cast throws ClassCastException.
        fragment.setSongs((List) result);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The song now playing: title, artist and album art.
     */
    @Override
    public void onFailure(Object result) {
        // Expects an array of title, artist and an optional Bitmap; null art falls back to the
        // launcher icon.
        Object[] info = (Object[]) result;
        titleView.setText((String) info[0]);
        artistView.setText((String) info[1]);
        if (info[2] == null) {
            artView.setImageResource(R.drawable.ic_launcher);
        } else {
            artView.setImageBitmap((Bitmap) info[2]);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags are sent. Progress set by the receiver also calls this method, with
        // fromUser false, so updates never loop back to the service.
        if (fromUser) {
            // A broadcast limited to this package. The progress uses the same units as the
            // duration extra that set the bar's max.
            Intent it = new Intent("ACTION_SEEK_TO");
            it.setPackage(getPackageName());
            it.putExtra("progress", progress);
            sendBroadcast(it);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
