/*
 * A RelativeLayout that inflates a fixed frame with a header slot and a content slot, fills each
 * from a layout named in XML attributes, and lets the content expand or collapse with a height
 * animation. show and hide run the animations through expand and collapse, and they block
 * overlapping calls with isAnimationRunning, which a Handler clears after duration milliseconds.
 * showNow and hideNow switch at once, with no animation. isOpened is the state they share, and the
 * header's touch listener reads it, so tapping an open header collapses it.
 */
package com.minelix.app.twofa.otp.code.generate.ExpanRecyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.minelix.app.twofa.otp.code.generate.R;

public class ExpandableItem extends RelativeLayout {
    static final String TAG = ExpandableItem.class.getCanonicalName();

    private final ViewGroup headerLayout;
    private final ViewGroup contentLayout;
    private int duration;
    /**
     * Starts true. hide sets it false, and the header tap sets it back to true after calling hide,
     * so it tells whether the last collapse came from a tap.
     */
    private boolean closeByUser = true;
    /**
     * Keeps show and hide from starting a second animation before the current one's duration has
     * passed.
     */
    private boolean isAnimationRunning = false;
    private boolean isOpened = false;


    public ExpandableItem(Context context) {
        this(context, null);
    }

    public ExpandableItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.expandableItemStyle);
    }

    public ExpandableItem(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.widget_expandableitem, this, true);

        headerLayout = findViewById(R.id.widget_expandableitem_headerlayout);
        contentLayout = findViewById(R.id.widget_expandableitem_contentlayout);

        // An attribute missing from the XML falls back to the style that defaultStyle points to,
        // and then to the defaults passed below.
        TypedArray viewAttributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableItem, defaultStyle, 0);

        int headerLayoutId = viewAttributes.getResourceId(R.styleable.ExpandableItem_layoutHeader, -1);
        int contentLayoutId = viewAttributes.getResourceId(R.styleable.ExpandableItem_layoutContent, -1);
        // With no duration attribute, the platform's short animation time is used.
        duration = viewAttributes.getInt(R.styleable.ExpandableItem_duration, context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        viewAttributes.recycle();

        // -1 is what getResourceId returns when an attribute is absent, so leaving out either
        // layout makes construction fail. The check comes before the edit-mode return, so it also
        // applies in the layout preview.
        if (headerLayoutId == -1 || contentLayoutId == -1) {
            throw new IllegalArgumentException("HeaderLayout and ContentLayout cannot be null!");
        }
        // In the layout editor the header and content are never inflated or wired up, so only the
        // empty frame shows.
        if (isInEditMode()) {
            return;
        }
        View headerView = layoutInflater.inflate(headerLayoutId, headerLayout, false);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.addView(headerView);

        headerLayout.setOnTouchListener(new OnTouchListener() {


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Tapping the header of an opened item collapses it
                if (ExpandableItem.this.isOpened() && event.getAction() == MotionEvent.ACTION_UP) {
                    ExpandableItem.this.hide();
                    closeByUser = true;

                }

                // Returning true for ACTION_DOWN while open claims the gesture, so the matching
                // ACTION_UP reaches this listener. When the item is closed, every event returns
                // false and is left to other handlers.
                if (ExpandableItem.this.isOpened() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });

        View contentView = layoutInflater.inflate(contentLayoutId, contentLayout, false);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(contentView);
        // Content starts hidden, which matches isOpened starting false.
        contentLayout.setVisibility(GONE);

        // Marks the view with the class's canonical name, so other code can pick it out by its
        // tag.
        this.setTag(ExpandableItem.TAG);
    }

    private void expand(final View view) {


        this.isOpened = true;


        // This item's width, exactly, and any height: the content's full height at that width.
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // targetHeight is the content's natural height, and the animation grows toward it from
        // zero.
        final int targetHeight = view.getMeasuredHeight();


        // Setting the height to zero before making the view visible stops the content from showing
        // at full size for a frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the height goes back to WRAP_CONTENT, so later changes to the content
                // can resize it. Before that, a targetHeight of 200 at interpolatedTime 0.25 gives
                // 50 px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }
        };

        animation.setDuration(this.duration);
        view.startAnimation(animation);

    }


    private void collapse(final View view) {

        this.isOpened = false;


        // Starts from the last measured height; for example, 200 px shrinks to 150 at
        // interpolatedTime 0.25.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden rather than set to height 0, so its layout height
                // keeps the last value set in the else branch until expand resets it.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    ExpandableItem.this.isOpened = false;
                } else {

                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };
        animation.setDuration(this.duration);
        view.startAnimation(animation);
    }


    /**
     * Collapses with no animation, and leaves isAnimationRunning and closeByUser as they are.
     */
    public void hideNow() {
        this.contentLayout.getLayoutParams().height = 0;
        this.contentLayout.invalidate();
        this.contentLayout.setVisibility(View.GONE);
        this.isOpened = false;

    }


    /**
     * Does nothing if the item is already open; otherwise it restores the WRAP_CONTENT height at
     * once.
     */
    public void showNow() {
        if (!this.isOpened) {
            this.contentLayout.setVisibility(View.VISIBLE);

            this.isOpened = true;

            this.contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.contentLayout.invalidate();
        }
    }


    public void show() {

        // A call made while an animation runs is dropped, not queued. isOpened is not checked
        // here, so calling show on an open item runs the expand again from zero height.
        if (!isAnimationRunning) {
            this.expand(this.contentLayout);
            this.isAnimationRunning = true;

            // new Handler() binds to the calling thread's Looper, so show and hide must run on a
            // thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExpandableItem.this.isAnimationRunning = false;
                }
            }, this.duration);
        }
    }


    public void hide() {

        if (!this.isAnimationRunning) {
            this.collapse(this.contentLayout);
            this.isAnimationRunning = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExpandableItem.this.isAnimationRunning = false;
                }
            }, this.duration);
        }
        // Reset on every call, even when the collapse was skipped because an animation was
        // running; the header listener sets it back to true afterward.
        closeByUser = false;
    }


    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public int getDuration() {
        return duration;
    }

    public ViewGroup getHeaderLayout() {
        return headerLayout;
    }

    public boolean isClosedByUser() {
        return closeByUser;
    }

    public boolean isOpened() {
        return this.isOpened;
    }


    /**
     * Affects only animations started after this call, including the Handler delay that clears
     * isAnimationRunning.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
