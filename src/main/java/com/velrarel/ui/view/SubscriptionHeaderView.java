/*
 * Slides a header text view into place, or up out of sight, with a 333 ms translation animation.
 * show drives the view's property animator. A single listener tracks whether an animation is
 * running and in which direction, so a repeated request for the direction already in progress is
 * ignored rather than restarted.
 */
package com.velrarel.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class SubscriptionHeaderView extends AndoTextView {

    private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(2.0F);
    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2.0F);
    private final HeaderAnimationListener headerAnimationListener = new HeaderAnimationListener();

    public SubscriptionHeaderView(Context context) {
        super(context);
    }

    public SubscriptionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(boolean show) {
        if(show) {
            if(headerAnimationListener.isAnimatingDown()) {
                return;
            }
            // The direction is set before start so the listener's state matches the newest
            // request.
            headerAnimationListener.setDirection(HeaderAnimationListener.DIRECTION_DOWN);
            animate().setDuration(333).translationY(0)
                    .setInterpolator(decelerateInterpolator)
                    .setListener(headerAnimationListener).start();
        } else {
            if(headerAnimationListener.isAnimatingUp()) {
                return;
            }
            // Moves the view up by its height plus its top margin so it clears the top edge, e.g.
            // height 120 and margin 16 give translationY -136; the layout params must be
            // FrameLayout.LayoutParams.
            int offset = getHeight() + ((FrameLayout.LayoutParams) getLayoutParams()).topMargin;
            headerAnimationListener.setDirection(HeaderAnimationListener.DIRECTION_UP);
            animate().setDuration(333).translationY(-offset)
                    .setInterpolator(accelerateInterpolator)
                    .setListener(headerAnimationListener).start();

        }
    }

    /**
     * Shared by both directions; its state changes only through animator callbacks and
     * setDirection.
     */
    private static class HeaderAnimationListener implements Animator.AnimatorListener {
        public static final int DIRECTION_UP = 0, DIRECTION_DOWN = 1;
        /**
         * False until the first animation starts, so the first show call always animates.
         */
        private boolean isAnimating = false;
        private int direction = DIRECTION_UP;

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public boolean isAnimatingDown() {
            return isAnimating && direction == DIRECTION_DOWN;
        }

        public boolean isAnimatingUp() {
            return isAnimating && direction == DIRECTION_UP;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            isAnimating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            isAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            isAnimating = true;
        }
    }
}
