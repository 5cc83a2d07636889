// Stand-in for the StickySwitch widget (io.ghyeok.stickyswitch), which no registry here serves: a
// plain two-sided switch drawn as a bar with the knob on the selected side. A tap flips the side
// and calls the listener with the new side and its name.
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StickySwitch extends View {
    public enum Direction { LEFT, RIGHT }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Direction direction = Direction.LEFT;
    private int sliderBackgroundColor = Color.GRAY;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        invalidate();
    }

    public void setSliderBackgroundColor(int color) {
        sliderBackgroundColor = color;
        invalidate();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        direction = direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT;
        if (listener != null) {
            listener.onSelectedChange(direction, direction.name());
        }
        invalidate();
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(sliderBackgroundColor);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        float left = direction == Direction.LEFT ? 0 : w / 2;
        canvas.drawRect(left + 4, 4, left + w / 2 - 4, h - 4, paint);
    }
}
