/*
 * Shows or hides one content child of this LinearLayout, sliding it with a TranslateAnimation from
 * the side given by the direction. The constructor reads the two ids and the direction.
 * onFinishInflate, which runs once the children exist, finds the content, hides it and wires the
 * handle. After that, open, close and toggle flip the opened flag and the content's visibility.
 * The flag changes at once, but on close the content only goes GONE when the slide-out ends.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.closeli.cotcloud.aws.R;

/**
 * A drawer: a content view that slides open and shut, and a handle that opens or shuts it when
 * tapped. Layout attributes (attrs_widgets.xml): mdsd_handle and mdsd_content name the two child
 * views (without mdsd_content the first child is the content), and mdsd_direction the way the
 * content slides open: topToBottom (the default), bottomToTop, leftToRight or rightToLeft. The
 * drawer starts shut.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

    /**
     * These are the values read from mdsd_direction; any other int lays out vertically and slides
     * like RIGHT_TO_LEFT, since slide falls through to its last branch.
     */
    public static final int TOP_TO_BOTTOM = 0;
    public static final int BOTTOM_TO_TOP = 1;
    public static final int LEFT_TO_RIGHT = 2;
    public static final int RIGHT_TO_LEFT = 3;

    private static final long SLIDE_MS = 250;

    private final int handleId;
    private final int contentId;
    private final int direction;
    private View content;
    private boolean opened;

    public MultiDirectionSlidingDrawer(Context context) {
        this(context, null);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_mdsd_handle, NO_ID);
        contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_mdsd_content, NO_ID);
        direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_mdsd_direction, TOP_TO_BOTTOM);
        a.recycle();
        // The horizontal directions put handle and content side by side; the vertical ones stack
        // them.
        setOrientation(direction == LEFT_TO_RIGHT || direction == RIGHT_TO_LEFT ? HORIZONTAL : VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When contentId matches no child, content stays null and open and close do nothing.
        content = contentId != NO_ID ? findViewById(contentId) : getChildAt(0);
        if (content != null) {
            content.setVisibility(GONE);
        }
        // Without mdsd_handle no view toggles the drawer on a tap; only calls to open, close or
        // toggle move it.
        View handle = handleId != NO_ID ? findViewById(handleId) : null;
        if (handle != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        // Repeated opens are ignored, so the slide-in never restarts on an open drawer.
        if (opened || content == null) {
            return;
        }
        opened = true;
        // The content must be visible before the animation starts, or a GONE view would not be
        // drawn sliding in.
        content.setVisibility(VISIBLE);
        content.startAnimation(slide(true));
    }

    public void close() {
        if (!opened || content == null) {
            return;
        }
        opened = false;
        // When the content is not on screen (it or an ancestor is hidden), no slide would be seen,
        // so it goes GONE at once.
        if (!content.isShown()) {
            content.setVisibility(GONE);
            return;
        }
        Animation animation = slide(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If open() ran while the content was sliding out, opened is true again and the
                // content is left visible.
                if (!opened) {
                    content.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        content.startAnimation(animation);
    }

    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    /** The content slides in from, or out to, the side it opens from. */
    private Animation slide(boolean in) {
        float fromX = 0;
        float fromY = 0;
        // Example: TOP_TO_BOTTOM gives fromY = -1, so opening moves the content from one full own
        // height above its place down to 0, and closing moves it from 0 back up by that height.
        if (direction == TOP_TO_BOTTOM) {
            fromY = -1;
        } else if (direction == BOTTOM_TO_TOP) {
            fromY = 1;
        } else if (direction == LEFT_TO_RIGHT) {
            fromX = -1;
        } else {
            fromX = 1;
        }
        TranslateAnimation animation = in
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromX,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY);
        animation.setDuration(SLIDE_MS);
        return animation;
    }
}
