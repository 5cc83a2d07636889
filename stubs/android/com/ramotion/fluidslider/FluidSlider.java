// Stand-in for Ramotion's FluidSlider, which no registry here serves: a plain bar with a bubble.
// A drag across it and setPosition both set the position (0 at the start, 1 at the end) and call
// the position listener.
package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FluidSlider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Function1<? super Float, Unit> positionListener;
    private float position = 0.5f;
    private int colorBar = Color.DKGRAY;
    private String bubbleText = "", startText = "", endText = "";

    public FluidSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPositionListener(Function1<? super Float, Unit> listener) {
        positionListener = listener;
    }

    public void setPosition(float value) {
        position = Math.max(0f, Math.min(1f, value));
        if (positionListener != null) {
            positionListener.invoke(position);
        }
        invalidate();
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    public void setColorBar(int color) {
        colorBar = color;
        invalidate();
    }

    public void setStartText(String text) {
        startText = text;
        invalidate();
    }

    public void setEndText(String text) {
        endText = text;
        invalidate();
    }

    /**
     * In this stub, any touch, a first tap included, jumps the position to x divided by width.
     * Ramotion's slider starts a drag only when the touch begins on its bubble, and then moves the
     * position by the drag distance.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0 && event.getAction() != MotionEvent.ACTION_CANCEL) {
            setPosition(event.getX() / getWidth());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), radius = h / 2;
        paint.setColor(colorBar);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(startText, 8, h / 2 + 6, paint);
        canvas.drawText(endText, w - paint.measureText(endText) - 8, h / 2 + 6, paint);
        float x = radius + position * (w - 2 * radius);
        canvas.drawCircle(x, radius, radius * 0.8f, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(bubbleText, x - paint.measureText(bubbleText) / 2, h / 2 + 6, paint);
    }
}
