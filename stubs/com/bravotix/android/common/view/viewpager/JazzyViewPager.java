// Replaces the maker's common library com.bravotix.android.common (stand-in written for this tree).
package com.bravotix.android.common.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** A ViewPager that zooms its pages while they scroll when the ZoomIn effect is set. */
public class JazzyViewPager extends ViewPager {
    private final Map<Integer, Object> pages = new HashMap<Integer, Object>();
    private TransitionEffect effect = TransitionEffect.Standard;

    public enum TransitionEffect {
        Standard, ZoomIn
    }

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    /** Records the page view an adapter made for a position, so scrolling can animate it. */
    public void setObjectForPosition(Object page, int position) {
        pages.put(position, page);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (effect == TransitionEffect.ZoomIn) {
            scale(pages.get(position), 1f - offset);
            scale(pages.get(position + 1), offset);
        }
    }

    private static void scale(Object page, float scale) {
        if (page instanceof View) {
            View view = (View) page;
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
