/*
 * Attaches a visualizer, an equalizer and a bass boost to the audio session of MusicService's
 * static player and builds their controls in code inside a scroll view. Each band listener gets
 * this activity, the band index and the lowest level. All three effects are released in onDestroy.
 */
package su.dorrilia.media.activity;

import android.app.Activity;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import su.dorrilia.media.R;
import su.dorrilia.media.myView.WaveformView;
import su.dorrilia.media.service.MusicService;

/**
 * Sound effects on the player's audio session: the waveform, one seek bar per equalizer band and
 * the bass boost.
 */
public class Yinxiao extends Activity {

    Equalizer equalizer;
    BassBoost bassBoost;
    Visualizer visualizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no player the session is 0, which the audio effect framework treats as the global
        // output mix.
        int session = MusicService.player == null ? 0 : MusicService.player.getAudioSessionId();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        WaveformView waveView = new WaveformView(this);
        layout.addView(waveView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (160 * getResources().getDisplayMetrics().density)));
        visualizer = new Visualizer(session);
        // Captures 256 samples at half the maximum rate, with waveform data on (true) and FFT data
        // off (false).
        visualizer.setCaptureSize(256);
        visualizer.setDataCaptureListener(new VisualizerCaptureListener(this, waveView),
                Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);

        // Both effects are created with priority 0.
        equalizer = new Equalizer(0, session);
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(this);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; for example, 60000
            // becomes 60 Hz.
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            layout.addView(label);
            SeekBar bar = new SeekBar(this);
            // The bar spans the whole level range in millibels; for example, -1500 to 1500 gives
            // max 3000.
            bar.setMax(range[1] - range[0]);
            // a new equalizer starts flat, at level 0
            bar.setProgress(-range[0]);
            // range[0] is the offset between a bar position and a band level.
            bar.setOnSeekBarChangeListener(new BandLevelListener(this, band, range[0]));
            layout.addView(bar);
        }

        bassBoost = new BassBoost(0, session);
        bassBoost.setEnabled(true);
        TextView bassLabel = new TextView(this);
        bassLabel.setText(R.string.bass_boost);
        layout.addView(bassLabel);
        SeekBar bassBar = new SeekBar(this);
        // Bass boost strength runs from 0 to 1000, and the bar starts at 0.
        bassBar.setMax(1000);
        bassBar.setOnSeekBarChangeListener(new StrengthListener(this));
        layout.addView(bassBar);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    @Override
    protected void onDestroy() {
        // Each effect holds native audio resources, which release frees when the screen closes.
        visualizer.release();
        equalizer.release();
        bassBoost.release();
        super.onDestroy();
    }
}
