/*
 * Draws the latest Visualizer waveform bytes in one of three styles (sparse bars, dense bars or a
 * connected line) and moves to the next style on each touch-down. setWaveform stores the array and
 * invalidates, and onDraw reads it. onTouchEvent only changes mode, so the new style shows on the
 * next redraw.
 */
package su.dorrilia.media.myView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class WaveformView extends View {

	private Paint paint = new Paint();
	private Rect bounds = new Rect();
	/**
	 * Values 0, 1 and 2 select a style; onTouchEvent keeps mode in that range.
	 */
	private byte mode = 0;
	private byte[] waveform = null;
	/**
	 * Reused across frames in mode 2 and only ever grown, four floats per line segment.
	 */
	private float[] points;

	public WaveformView(Context context) {
		super(context);
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 在Visualizer的波形数据回调中设置
	 * @param wave 波形数据
	 */
	public void setWaveform(byte[] wave) {
		waveform = wave;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is painted until the first waveform arrives.
		if (waveform != null) {
			canvas.drawColor(Color.WHITE);
			bounds.set(0, 0, getWidth(), getHeight());
			switch (mode) {
				case 0: {
					// Steps 18 samples at a time and draws 6-pixel-wide bars, each from sample
					// i+1; the x position uses integer division, so width 1024 with 1024 samples
					// puts i=18 at left 18.
					for (int i = 0; i < waveform.length - 1; i += 18) {
						float left = bounds.width() * i / (waveform.length - 1);
						float right = left + 6;
						// Adding 128 and casting back to byte shifts each sample by half the byte
						// range: a stored -56 becomes 72, so with height 256 the top is 256 -
						// 72*256/128 = 112.
						float top = bounds.height() - (byte) (waveform[i + 1] + 128) * bounds.height() / 128;
						float bottom = bounds.height();
						
						canvas.drawRect(left , top, right, bottom, paint);
					}
				}
					break;
				case 1: {
					// Same height formula as mode 0, but for every sample with 1-pixel bars.
					for (int i = 0; i < waveform.length - 1; i++) {
						float left = getWidth() * i / (waveform.length - 1);
						float right = left + 1;
						float top = bounds.height() - (byte) (waveform[i + 1] + 128) * bounds.height() / 128;
						float bottom = bounds.height();
						canvas.drawRect(left, top, right, bottom, paint);
					}
				}
					break;
				case 2: {
					if (points == null || points.length < waveform.length * 4) {
						points = new float[waveform.length * 4];//每条线段占四个坐标
					}
					
					for (int i = 0; i < waveform.length - 1; i++) {
						// Each segment joins sample i to sample i+1 around the vertical middle;
						// with height 400 a shifted value of 72 gives an offset of 72*128/200 =
						// 46, so y = 246.
						points[i * 4] = bounds.width() * i / (waveform.length - 1);
						points[i * 4 + 1] = bounds.height() / 2 + (((byte) (waveform[i] + 128)) * 128) / (bounds.height() / 2);
						points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
						points[i * 4 + 3] = bounds.height() / 2 + (((byte) (waveform[i + 1] + 128)) * 128) / (bounds.height() / 2);
					}
					
					canvas.drawLines(points, paint);
				}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is consumed; returning true there keeps the rest of the gesture coming
		// to this view, and other actions fall through as unhandled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mode++;
			if (mode >= 3) {
				mode = 0;
			}

			return true;
		}

		return false;
	}

}
