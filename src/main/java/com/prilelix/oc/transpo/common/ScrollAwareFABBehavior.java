/*
 * A CoordinatorLayout behavior that shrinks and fades a floating action button away while content
 * scrolls toward its end, and brings it back when content scrolls the other way.
 * onStartNestedScroll accepts vertical nested scrolls. onNestedScroll chooses hide or show from
 * the sign of the consumed vertical distance. The animating flag is set and cleared by the hide
 * animation's listener, and it keeps a second hide from starting while one is running.
 */
package com.prilelix.oc.transpo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * True from the start of a hide animation until that animation ends or is cancelled; show
     * never changes it.
     */
    private boolean animating = false;

    /**
     * Calls fab.show() first so the button is visible, then animates scale and alpha back to 1.
     * Clearing the listener removes the one hide installed on the view's animator; otherwise
     * hide's end handler would set the button INVISIBLE again.
     */
    private static void show(FloatingActionButton fab) {
        fab.show();

        ViewCompat.animate(fab)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .start();
    }

    /**
     * Animates scale and alpha to 0. The listener keeps animating in step and marks the view
     * INVISIBLE only when the animation ends, so a cancelled hide leaves the view VISIBLE.
     */
    private void hide(FloatingActionButton fab) {
        ViewCompat.animate(fab)
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(
                        new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationCancel(View view) {
                                animating = false;
                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                animating = false;
                                // Hidden but still laid out, which the
                                // visibility checks in onNestedScroll treat as not visible.
                                view.setVisibility(View.INVISIBLE);

                            }

                            @Override
                            public void onAnimationStart(View view) {
                                animating = true;
                            }
                        })
                .start();
    }

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in layout
     * XML; the arguments are ignored.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public void onNestedScroll(
            CoordinatorLayout coordinatorLayout,
            FloatingActionButton child,
            View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int type,
            int[] consumed) {
        super.onNestedScroll(
                coordinatorLayout,
                child,
                target,
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed,
                type,
                consumed);

        // Positive dyConsumed means the content moved toward its end. For example, dyConsumed 12
        // on a visible button with no hide running starts hide, and dyConsumed -12 on an INVISIBLE
        // button shows it.
        if (dyConsumed > 0 && !this.animating && child.getVisibility() == View.VISIBLE) {
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }
    }

    /**
     * Returning true is what makes onNestedScroll be called for this scroll. Only an axes value of
     * exactly vertical is accepted directly; any other value, including vertical combined with
     * horizontal, is left to the base class.
     */
    @Override
    public boolean onStartNestedScroll(
            CoordinatorLayout coordinatorLayout,
            FloatingActionButton child,
            View directTargetChild,
            View target,
            int nestedScrollAxes,
            int type) {
        // Always react to vertical scrolling.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(
                        coordinatorLayout,
                        child,
                        directTargetChild,
                        target,
                        nestedScrollAxes,
                        type);
    }
}
