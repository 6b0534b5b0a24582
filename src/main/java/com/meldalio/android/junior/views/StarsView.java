/*
 * Shows a row of star ImageViews from the layout, found by the ids iv_star_1, iv_star_2 and so on
 * through reflection on R.id, and paints each one as filled or empty. fillStars sets the header
 * stars and plays a loaded animation over the newly filled ones. fillStarsDashBoard counts ten
 * points per star and can show a partial star; it then flies one small star per new point toward a
 * target star. Both animation paths search the ancestors for R.id.layout_main to hold temporary
 * overlay views, remove those overlays after posted delays, and report through
 * OnAnimationFinishedListener, at once when nothing is animated or no container is found.
 */
package com.meldalio.android.junior.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.android.junior.R;
import com.meldalio.android.junior.util.SoundUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class StarsView extends LinearLayout {

    /**
     * Upper bound for the id scan: the loops try indexes 1 to 998 and stop earlier at the first
     * index that has no id or no view.
     */
    private final int MAX_STARS = 1000;

    /**
     * These can be set through setStarDrawables; any left null is loaded by whichever fill method
     * runs first, and later calls of either method keep it.
     */
    private Drawable filledStar;
    private Drawable emptyStar;
    /**
     * Loaded once from R.anim.fill_star on the first header animation and reused for every later
     * star.
     */
    private Animation animation;
    private Drawable smallStar;

    /**
     * Length in milliseconds of one star's flight; the stagger between stars and the two scale
     * halves are derived from it.
     */
    private final int DASHBOARD_ANIMATION_DURATION = 1400;

    public StarsView(Context context) {
        super(context);
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public StarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStarDrawables(Drawable filledstar, Drawable emptyStar) {
        this.filledStar = filledstar;
        this.emptyStar = emptyStar;
    }

    public void fillStars(int fillStarsCount) {
        fillStars(fillStarsCount, 0, null);
    }

    /**
     * The first fillStarsCount stars are filled, and the last newlyFilledStars of them are
     * animated. For example, 5 and 2 fill stars 1 to 5, and since 5 - 2 < i holds only for i = 4
     * and 5, just those two are animated; stars from 6 on get the empty drawable. With nothing to
     * animate, the listener runs at once.
     */
    public void fillStars(int fillStarsCount, int newlyFilledStars, OnAnimationFinishedListener onFinished) {

        if (filledStar == null)
            filledStar = getResources().getDrawable(R.drawable.elements_points3_act);

        if (emptyStar == null)
            emptyStar = getResources().getDrawable(R.drawable.elements_points3);

        // temporarily store image views that were filled now.
        // these views will be animated later.
        ArrayList<ImageView> ivsToAnimate = new ArrayList<ImageView>();


        Class<R.id> clazz = R.id.class;
        for (int i = 1; i < MAX_STARS - 1; i++) {

            // get resource id for the star imageView from the layout
            int id = 0;
            try {
                // A missing field leaves id at 0, which ends the scan below, so the layout must
                // number its stars from iv_star_1 without gaps.
                Field declaredField = clazz.getDeclaredField("iv_star_"+i);
                id = declaredField.getInt(clazz);
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
            if (id == 0)
                break;

            ImageView iv = (ImageView)findViewById(id);
            if (iv == null)
                break;

            if (i <= fillStarsCount) {
                iv.setImageDrawable(filledStar);
                if (fillStarsCount - newlyFilledStars < i)
                    ivsToAnimate.add(iv);
            } else
                iv.setImageDrawable(emptyStar);
        }

        if (ivsToAnimate.size() > 0) {
            animateHeader (ivsToAnimate, onFinished);
        }
        else {
            if (onFinished != null)
                onFinished.onAnimationFinished();
        }
    }

    /**
     * Stars filled by the old total, points - newPoints, are drawn first, and then newPoints stars
     * fly in. For example, points 37 and newPoints 12 give 25 old points: stars 1 and 2 are full,
     * star 3 shows the partial drawable for 5, and the rest are empty.
     */
    public void fillStarsDashBoard(int points, int newPoints, OnAnimationFinishedListener onFinished) {
        if (filledStar == null)
            filledStar = getResources().getDrawable(R.drawable.elements_points1_act);

        if (emptyStar == null)
            emptyStar = getResources().getDrawable(R.drawable.elements_points1);

        int oldpoints = points - newPoints;
        int oldFullStars = oldpoints / 10; // '10 points' here is a HACK for now, a star shall represent 10 points
        int oldPartStar = oldpoints % 10;

        ImageView partialEmptyIv = null;

        Class<R.id> clazz = R.id.class;
        Class<R.drawable> clazzDrawableId = R.drawable.class;
        for (int i = 1; i < MAX_STARS - 1; i++) {

            // get resource id for the star imageView from the layout
            int id = 0;
            try {
                Field declaredField = clazz.getDeclaredField("iv_star_"+i);
                id = declaredField.getInt(clazz);
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
            if (id == 0)
                break;

            ImageView iv = (ImageView)findViewById(id);
            if (iv == null)
                break;

            // partialEmptyIv ends as the flight target: the partial star when its drawable exists,
            // otherwise the last full star if there is one. When the remainder is 0 it stays the
            // last full star, or becomes star 1 if no star is full.
            if (i <= oldFullStars) {
                iv.setImageDrawable(filledStar);
                partialEmptyIv = iv;
            } else if (i == oldFullStars + 1 && oldPartStar > 0) {
                // get resource id for the drawable of the partial star
                id = 0;
                try {
                    // Partial drawables are named by appending the remainder, 1 to 9; if one is
                    // missing, the star keeps whatever image it had before.
                    Field declaredFieldId = clazzDrawableId.getDeclaredField("elements_points1_act"+oldPartStar);
                    id = declaredFieldId.getInt(clazzDrawableId);
                } catch (NoSuchFieldException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                }
                if (id != 0) {
                    iv.setImageResource(id);
                    partialEmptyIv = iv;
                }
            } else {
                if (oldPartStar == 0 && partialEmptyIv == null)
                    partialEmptyIv = iv;
                iv.setImageDrawable(emptyStar);
            }
        }

        // Nothing is animated when newPoints is 0, and the listener runs at once, as in fillStars.
        if (newPoints > 0)
            animateDashBoardStars(points, newPoints, partialEmptyIv, onFinished);
        else if (onFinished != null)
            onFinished.onAnimationFinished();
    }

    /**
     * Adds one overlay star per new point to the host container and posts each one's removal.
     * After the last flight it plays a sound, redraws with all points counted as old ones, and
     * calls the listener.
     */
    private void animateDashBoardStars(final int points,
                                       final int newPoints, final ImageView firstPartialEmptyIv, final OnAnimationFinishedListener onFinished) {
        // find topmost view for this activity
        ViewGroup animContainer = null;
        // The search starts at the grandparent and walks upward until some ancestor contains
        // R.id.layout_main. The root's parent is no ViewGroup and ends the walk.
        ViewGroup vg = (ViewGroup)getParent();
        while (animContainer == null) {
            // no container found, bail out
            // animations will not work in this case but that's better than crashing
            vg = vg.getParent() instanceof ViewGroup ? (ViewGroup)vg.getParent() : null;
            if (vg == null)
                break;
            animContainer = (ViewGroup) vg.findViewById(R.id.layout_main);
        }
        if (animContainer == null) {
            if (onFinished != null)
                onFinished.onAnimationFinished();
            return;
        }

        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // densityDpi / 160 converts dp to pixels: at 320 dpi the overlays start 40 px apart
        // horizontally and 180 px below the container top.
        int leftMargin = (int)(20 * (metrics.densityDpi / 160f));
        int topMargin = (int)(90 * (metrics.densityDpi / 160f));

        if (smallStar == null)
            smallStar = filledStar;

        // The stars fly inside the container, so the target is taken relative to it.
        int containerLocation[] = new int[2];
        animContainer.getLocationOnScreen(containerLocation);

        // Star i starts at leftMargin * i. After a start offset of i * 140 ms, it grows from a
        // fifth to full size in 700 ms, shrinks to a tenth over the next 700 ms, and moves to the
        // target over the whole 1400 ms.
        for (int i = 0; i < newPoints; i++) {
            int leftMarginStar = leftMargin * i;
            int topMarginStar = topMargin;

            ImageView ivAnim = new ImageView(getContext());
            ivAnim.setImageDrawable(smallStar);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMarginStar;
            params.topMargin = topMarginStar;
            params.gravity = Gravity.TOP;
            ivAnim.setLayoutParams(params);
            animContainer.addView(ivAnim);

            int location[] = new int[2];
            firstPartialEmptyIv.getLocationOnScreen(location);
            // The top centre of the target star, relative to animContainer like the margins above.
            int centerX = location[0] - containerLocation[0] + firstPartialEmptyIv.getWidth()/2;
            int centerY = location[1] - containerLocation[1];

            // animation moves animView from its initial position by centerX - leftMarginStar, centerY - topMarginStar
            TranslateAnimation animTranslate = new TranslateAnimation(0, centerX - leftMarginStar, 0, centerY - topMarginStar);
            animTranslate.setInterpolator(new AccelerateInterpolator(2.0f));
            animTranslate.setDuration(DASHBOARD_ANIMATION_DURATION);
            animTranslate.setStartOffset(i * DASHBOARD_ANIMATION_DURATION / 10); // HACK: why 10 stars??
            animTranslate.setFillAfter(false);

            ScaleAnimation animScale = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f); // initial fifth size, then to full size
            animScale.setInterpolator(new AccelerateInterpolator());
            animScale.setDuration(DASHBOARD_ANIMATION_DURATION / 2);
            animScale.setStartOffset(i * DASHBOARD_ANIMATION_DURATION / 10);
            animScale.setFillAfter(false);

            ScaleAnimation animScale2 = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f); // we scale back halfway through the animation
            animScale2.setInterpolator(new AccelerateInterpolator());
            animScale2.setDuration(DASHBOARD_ANIMATION_DURATION / 2);
            animScale2.setStartOffset((i * DASHBOARD_ANIMATION_DURATION / 10) + DASHBOARD_ANIMATION_DURATION / 2);
            animScale2.setFillAfter(false);

            AnimationSet animSet = new AnimationSet(false);
            animSet.addAnimation(animScale);
            animSet.addAnimation(animScale2);
            animSet.addAnimation(animTranslate);

            ivAnim.startAnimation(animSet);

            // Each star is removed when its own flight ends, after its start offset and the duration.
            ivAnim.postDelayed(new PostSingleAnimationDashboard (animContainer, ivAnim),
                    i * DASHBOARD_ANIMATION_DURATION / 10 + DASHBOARD_ANIMATION_DURATION);
        }

        // Time until the last star lands: with 12 new points, 11 * 140 + 1400 = 2940 ms.
        int totalAnimDur = ((newPoints - 1) * DASHBOARD_ANIMATION_DURATION / 10) + DASHBOARD_ANIMATION_DURATION;
        animContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // play a sound after all stars have gone up
                SoundUtil.playSound(getContext(), SoundUtil.SOUND_STARS);
                // Calling with newPoints 0 redraws every star from the full total, without
                // starting another animation or calling any listener.
                fillStarsDashBoard(points, 0, null);
                if (onFinished != null)
                    onFinished.onAnimationFinished();
            }
        }, totalAnimDur);
    }

    /**
     * Removes one dashboard overlay star from its container; it is posted to run after that star's
     * flight.
     */
    private class PostSingleAnimationDashboard implements Runnable {
        private View animView;
        private ViewGroup animContainer;

        public PostSingleAnimationDashboard(ViewGroup animContainer, View animView) {
            this.animContainer = animContainer;
            this.animView = animView;
        }

        @Override
        public void run() {
            animContainer.removeView(animView);
        }
    }

    public interface OnAnimationFinishedListener {
        public void onAnimationFinished();
    }

    /**
     * Removes a header overlay and shows again the real star it covered, which was hidden while
     * the overlay played.
     */
    private class PostSingleAnimationHeader implements Runnable {
        private View animView;
        private View realView;
        private ViewGroup animContainer;
        private OnAnimationFinishedListener onFinished;

        public PostSingleAnimationHeader(ViewGroup animContainer, View realView, View animView) {
            this.animContainer = animContainer;
            this.animView = animView;
            this.realView = realView;
        }

        @Override
        public void run() {
            animContainer.removeView(animView);
            realView.setVisibility(View.VISIBLE);
            if (onFinished != null)
                onFinished.onAnimationFinished();
        }
    }

    /**
     * Places an overlay filled star over each given view, hides the real one, and plays the shared
     * animation on the overlay. After the animation's duration each overlay is swapped back for
     * its real star, and the listener runs once.
     */
    private void animateHeader(ArrayList<ImageView> ivs, final OnAnimationFinishedListener onFinished) {
        // find topmost view for this activity
        ViewGroup animContainer = null;
        ViewGroup vg = (ViewGroup)getParent();
        while (animContainer == null) {
            // no container found, bail out
            // animations will not work in this case but that's better than crashing
            vg = vg.getParent() instanceof ViewGroup ? (ViewGroup)vg.getParent() : null;
            if (vg == null)
                break;
            animContainer = (ViewGroup) vg.findViewById(R.id.layout_main);
        }
        if (animContainer == null) {
            if (onFinished != null)
                onFinished.onAnimationFinished();
            return;
        }

        if (animation == null)
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.fill_star);

        // Screen position of the container; subtracting it turns each star's screen position into
        // margins inside the container, so the overlay lands exactly over the star.
        int equalOffset [] = new int[2];
        animContainer.getLocationOnScreen(equalOffset);

        long dur = animation.getDuration();
        for (int i = 0, n = ivs.size(); i < n; i++) {
            ImageView iv = ivs.get(i);
            int location [] = new int[2];
            iv.getLocationOnScreen(location);

            // hide the final imageview in the layout.
            iv.setVisibility(View.INVISIBLE);

            // create an animated imageview, which is added directly to the animContainer.
            // position the target iv over the final imageview
            ImageView animView = new ImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            params.leftMargin = location[0] - equalOffset [0];
            params.topMargin = location[1] - equalOffset[1];
            animView.setImageDrawable(filledStar);
            animContainer.addView(animView, params);
            animView.startAnimation(animation);

            animView.postDelayed(new PostSingleAnimationHeader (animContainer, iv, animView), dur);
        }
        // All overlays start together, so a single delay of the same duration covers them all.
        animContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onFinished != null)
                    onFinished.onAnimationFinished();
            }
        }, dur);
    }

}
