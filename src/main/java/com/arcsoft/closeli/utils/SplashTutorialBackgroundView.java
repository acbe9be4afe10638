package com.arcsoft.closeli.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The full-screen background behind the tutorial pages: one picture per page. showPage fades
 * from a page's picture to the next one's as the pager is swiped.
 */
public class SplashTutorialBackgroundView extends View {
    private Drawable[] drawables = new Drawable[0];
    private int position = 0;
    private float offset = 0f;

    public SplashTutorialBackgroundView(Context context) {
        super(context);
    }

    public SplashTutorialBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashTutorialBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawables(Drawable[] drawables) {
        this.drawables = drawables == null ? new Drawable[0] : drawables;
        position = 0;
        offset = 0f;
        invalidate();
    }

    /** The pager is at page position, moved offset (0 to 1) towards the next page. */
    public void showPage(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas, position, 255);
        if (offset > 0f) {
            drawPicture(canvas, position + 1, Math.round(offset * 255));
        }
    }

    private void drawPicture(Canvas canvas, int index, int alpha) {
        if (index < 0 || index >= drawables.length || drawables[index] == null) {
            return;
        }
        Drawable drawable = drawables[index];
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        drawable.setAlpha(255);
    }
}
