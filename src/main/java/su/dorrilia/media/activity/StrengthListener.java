/*
 * Seek bar listener that passes the bar's progress straight to the bass boost strength on the
 * Yinxiao activity on every change, whether or not the user made it.
 */
package su.dorrilia.media.activity;

import android.widget.SeekBar;

class StrengthListener implements SeekBar.OnSeekBarChangeListener {
    final Yinxiao activity;

    StrengthListener(Yinxiao activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is narrowed to short without a range check, and unlike the band listener no
        // exception is caught here.
        activity.bassBoost.setStrength((short) progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
