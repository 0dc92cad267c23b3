package com.rallero.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates {@link #getContentResource()} once and hands it to {@link #onCreateView(View, Bundle)};
 * when the fragment's view is created again the same content view is given back.
 */
public abstract class RetainViewFragment extends Fragment {
    private View mContentView;

    public abstract int getContentResource();

    public abstract void onCreateView(View contentView, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(getContentResource(), container, false);
            onCreateView(mContentView, savedInstanceState);
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }
}
