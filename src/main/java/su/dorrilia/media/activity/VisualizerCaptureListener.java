/*
 * Visualizer capture callback that forwards each captured waveform byte array to a WaveformView,
 * which redraws from it; FFT captures are received but ignored.
 */
package su.dorrilia.media.activity;

import android.media.audiofx.Visualizer;

import su.dorrilia.media.myView.WaveformView;

class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {

    final WaveformView waveView;
    final Yinxiao activity;

    VisualizerCaptureListener(Yinxiao activity, WaveformView waveView) {
        this.activity = activity;
        this.waveView = waveView;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        // The array is handed over as is, and WaveformView keeps that reference and invalidates
        // itself.
        waveView.setWaveform(waveform);
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }

}
