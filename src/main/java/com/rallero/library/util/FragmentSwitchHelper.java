package com.rallero.library.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Adds the given fragments to one container, each under the tag of its class name, and shows one
 * of them at a time.
 */
public class FragmentSwitchHelper {

    private final FragmentManager mFragmentManager;
    private final Fragment[] mFragments;

    private FragmentSwitchHelper(FragmentManager fragmentManager, Fragment[] fragments) {
        mFragmentManager = fragmentManager;
        mFragments = fragments;
    }

    public static FragmentSwitchHelper create(int containerId, FragmentManager fragmentManager, Fragment... fragments) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerId, fragment, fragment.getClass().getName()).hide(fragment);
        }
        transaction.commit();
        return new FragmentSwitchHelper(fragmentManager, fragments);
    }

    public void changeFragment(Class<? extends Fragment> clazz) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            if (fragment.getClass() == clazz) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }
}
