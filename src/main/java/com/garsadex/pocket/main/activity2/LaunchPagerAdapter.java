/*
 * Supplies the four main pages to the ViewPager and keeps its own position-to-fragment map, so the
 * activity can reach a live fragment by index. getItem creates each page lazily and caches it.
 * restoreState fills the map again after recreation, because the base class then rebuilds
 * fragments through the FragmentManager without calling getItem. Fragments that implement
 * ActivityLifecycleCallback are told through the notify methods when their page is shown or
 * hidden.
 */
package com.garsadex.pocket.main.activity2;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.main.fragment.AddressbookFragment;
import com.garsadex.pocket.main.fragment.AppFragment;
import com.garsadex.pocket.main.fragment.MessageFragment;
import com.garsadex.pocket.main.fragment.SettingFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LaunchPagerAdapter extends FragmentStatePagerAdapter {

    @SuppressWarnings("unused")
    private final String tag = "LaunchPagerAdapter";
    /**
     * Four pages, matching the cases 0 to 3 in createFragment; getCount keeps positions inside
     * that range.
     */
    private final int pageCount = 4;
    private final FragmentManager fragmentManager;
    private SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>(pageCount);

    public LaunchPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is, so each position gets one instance while the
        // adapter lives.
        BaseFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = createFragment(position);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    private BaseFragment createFragment(int position) {
        BaseFragment result = null;
        switch (position) {
            case 0:
                result = new MessageFragment();
                break;
            case 1:
                result = new AddressbookFragment();
                break;
            case 2:
                result = new AppFragment();
                break;
            case 3:
                result = new SettingFragment();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Null until the page has been created by getItem or put back by restoreState.
     */
    public BaseFragment getFragment(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    public void notifyFragmentSelected(int position) {
        BaseFragment fragment = fragments.get(position);
        if (fragment != null && fragment instanceof ActivityLifecycleCallback) {
            ((ActivityLifecycleCallback) fragment).onPageShown();
        }
    }

    public void notifyFragmentDeselected(int position) {
        BaseFragment fragment = fragments.get(position);
        if (fragment != null && fragment instanceof ActivityLifecycleCallback) {
            ((ActivityLifecycleCallback) fragment).onPageHidden();
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);

        // 将可恢复的，且当前FragmentManager能识别的Fragment尽量恢复。
        if (state != null) {
            Bundle bun = (Bundle) state;
            bun.setClassLoader(loader);
            Iterable<String> keys = bun.keySet();
            for (String key : keys) {
                // FragmentStatePagerAdapter saves its fragments under keys of "f" followed by the
                // position, so key "f2" maps to index 2.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bun, key);
                    if (f != null) {
                        // Fragments that are not BaseFragment are left out of the map, so
                        // getFragment returns null for them.
                        if (f instanceof BaseFragment) {
                            fragments.put(index, (BaseFragment) f);
                        }
                    } else {
                        Log.w("LaunchPagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    /**
     * Source retention: the annotation has no members and is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabIndex {
    }

}
