/*
 * Draws a 3 by 3 dot grid and turns a drag into an ordered string of dot numbers. onTouchEvent
 * records the touch point and adds each newly hit dot to selected, then invalidates so onDraw
 * paints the dots, the links between chosen dots and a line to the finger. centerX, centerY and
 * dotAt all derive from the current width and height, so the view must be laid out before touches
 * make sense. On release a non-empty pattern goes to the listener, and callers call clear to reset
 * the grid.
 */
package com.fenvero.gnsmrz.LockView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：点号0到8按行排列，手指拖动按顺序连接各点（每点一次），
 * 抬起时把连接的点号（如"0148"）交给监听器
 */
public class PatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    /**
     * Dot numbers in the order they were first touched; each dot appears at most once.
     */
    private final List<Integer> selected = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private float touchX;
    private float touchY;
    /**
     * True between down and up or cancel; onDraw only draws the line to the finger while it is
     * set.
     */
    private boolean drawing;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0x3F, 0x8E, 0xF0));
        linePaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clear() {
        selected.clear();
        drawing = false;
        invalidate();
    }

    /**
     * 正方形，边长取可用宽高中较小者
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With an unspecified height only the width bounds the square.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float centerX(int dot) {
        // The column is dot % 3; with width 300, dot 5 is in column 2 and is centered at 2.5 * 100
        // = 250.
        return (dot % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(int dot) {
        return (dot / 3 + 0.5f) * getHeight() / 3;
    }

    /**
     * 触点所在的点号，不在任何点的范围内时为-1
     */
    private int dotAt(float x, float y) {
        // The hit radius is a ninth of the side, so on a 300 pixel view each dot catches touches
        // within about 33 pixels of its center, twice the drawn radius.
        float radius = Math.min(getWidth(), getHeight()) / 9f;
        for (int dot = 0; dot < 9; dot++) {
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            if (dx * dx + dy * dy <= radius * radius) {
                return dot;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                drawing = true;
                // fall through: the touched dot is the first one
            case MotionEvent.ACTION_MOVE:
                int dot = dotAt(touchX, touchY);
                // Dots the finger passes between without touching are not added, and revisited
                // dots are ignored.
                if (dot >= 0 && !selected.contains(dot)) {
                    selected.add(dot);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!selected.isEmpty() && listener != null) {
                    StringBuilder pattern = new StringBuilder();
                    for (int d : selected) {
                        pattern.append(d);
                    }
                    listener.onPatternDetected(pattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
        }
        invalidate();
        // Returning true keeps move and up events coming after down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 18f;
        for (int dot = 0; dot < 9; dot++) {
            dotPaint.setColor(selected.contains(dot) ? linePaint.getColor() : Color.LTGRAY);
            canvas.drawCircle(centerX(dot), centerY(dot), radius, dotPaint);
        }
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
