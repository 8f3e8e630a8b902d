package com.renlalio.cloudlibrary.fragment;

/**
 * A customer list page with one tab per stage, shown in a container of its activity.
 */
public abstract class StageFragment extends ViewPagerFrament implements TouchAwareFragment {
}
