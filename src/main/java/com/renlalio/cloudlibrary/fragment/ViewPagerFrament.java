/*
 * Base for a ViewPager page whose touch, paging and visibility hooks do nothing until subclasses
 * override them; it reaches its host activity through listener when that activity implements
 * ViewPagerCallback.
 */
package com.renlalio.cloudlibrary.fragment;

import android.app.Activity;
import android.view.MotionEvent;

//viewpager里面的一个单元
public abstract class ViewPagerFrament extends BaseFragment {
    /**
     * Null unless the host activity implements ViewPagerCallback, and null again after detach.
     */
    protected ViewPagerCallback listener;
    //处理滑动手势
    public void handleTouchEvent(MotionEvent event) {

    }



    public void setPagingEnabled(boolean enabled) {

    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    public interface ViewPagerCallback {
        public void onDataChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof  ViewPagerCallback) {
            listener = (ViewPagerCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment does not keep it.
        listener= null;
    }
}
