/*
 * Seek bar listener that sets one equalizer band on the Yinxiao activity's equalizer whenever the
 * bar moves, treating the bar's progress as an offset from a stored base level.
 */
package su.dorrilia.media.activity;

import android.widget.SeekBar;

class BandLevelListener implements SeekBar.OnSeekBarChangeListener {
    final short band;
    final short level;
    final Yinxiao activity;

    BandLevelListener(Yinxiao activity, short band, short level) {
        this.activity = activity;
        this.band = band;
        this.level = level;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Adds progress to the base level, so with level -1500 and progress 1500 the band is
            // set to 0; the sum is cast to short, and any exception from the equalizer is
            // swallowed.
            activity.equalizer.setBandLevel(band, (short) (level + progress));
        } catch (Exception ignored) {}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
