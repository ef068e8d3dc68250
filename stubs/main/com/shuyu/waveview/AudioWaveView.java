// Stand-in for the wave-view library's AudioWaveView (com.shuyu.waveview.AudioWaveView),
// inflated from XML: draws the amplitude samples a recorder puts into recList as
// vertical bars centred on the view, redrawing itself about every 50 ms while running.
package com.shuyu.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AudioWaveView extends View {

    private static final long FRAME_DELAY_MS = 50;

    /** Samples to draw (newest last). Filled from another thread: synchronize on it. */
    public ArrayList<Short> recList = new ArrayList<>();

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    private final float barStep;
    private boolean running;
    private boolean paused;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (running && !paused) {
                invalidate();
                postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        barStep = Math.max(1f, 2f * density);
        wavePaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        wavePaint.setStrokeWidth(Math.max(1f, density));
        centerPaint.setColor(Color.GRAY);
        centerPaint.setStrokeWidth(1f);
    }

    /** Starts drawing: redraws periodically until F() is called. */
    public void E() {
        running = true;
        paused = false;
        removeCallbacks(ticker);
        post(ticker);
    }

    /** Stops drawing. */
    public void F() {
        running = false;
        removeCallbacks(ticker);
        invalidate();
    }

    /** Pauses (true) or resumes (false) the periodic redraw. */
    public void setPause(boolean pause) {
        paused = pause;
        removeCallbacks(ticker);
        if (!pause && running) {
            post(ticker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float centerY = height / 2f;
        canvas.drawLine(0, centerY, width, centerY, centerPaint);

        int visible = (int) (width / barStep);
        short[] samples;
        synchronized (recList) {
            int size = recList.size();
            int from = Math.max(0, size - visible);
            samples = new short[size - from];
            for (int i = from; i < size; i++) {
                Short s = recList.get(i);
                samples[i - from] = s == null ? 0 : s;
            }
        }
        for (int i = 0; i < samples.length; i++) {
            float amplitude = Math.abs((float) samples[i]) / Short.MAX_VALUE;
            float half = Math.min(1f, amplitude) * centerY;
            float x = i * barStep;
            canvas.drawLine(x, centerY - half, x, centerY + half, wavePaint);
        }
    }
}
