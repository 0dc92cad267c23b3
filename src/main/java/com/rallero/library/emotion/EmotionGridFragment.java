/*
 * Shows a grid of every key in EmotionHandler.faceMap and reports taps to a listener. onCreateView
 * loads the map through EmotionHandler.initEmotion before inflating the layout, and onViewCreated
 * then builds the adapter from the map's keys, so the adapter depends on that order. A tap on the
 * backspace token calls onBack, and any other tap passes the cell's text to onAdd.
 */
package com.rallero.library.emotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.rallero.lcjianlibrary.R;
import com.rallero.library.util.common.DimenUtils;

public class EmotionGridFragment extends Fragment {

    /**
     * Receives grid taps; while no listener is set, taps are ignored.
     */
    public interface OnEditListener {
        public void onAdd(CharSequence option);

        public void onBack();
    }

    private OnEditListener mOnEditListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EmotionHandler.initEmotion(getActivity());
        return inflater.inflate(R.layout.emotion_grid, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        GridView gridView = (GridView) view.findViewById(R.id.gv_emotion);
        gridView.setAdapter(new EmotionAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every cell is an EmotionTextView made by the adapter, so this cast holds, and
                // its text is a faceMap key.
                CharSequence text = ((EmotionTextView) view).getText();
                if (text.toString().equals("[退格键]")) {
                    if (mOnEditListener != null) {
                        mOnEditListener.onBack();
                    }
                } else {
                    if (mOnEditListener != null) {
                        mOnEditListener.onAdd(text);
                    }
                }
            }
        });
    }

    public OnEditListener getOnEditListener() {
        return mOnEditListener;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.mOnEditListener = onEditListener;
    }

    private class EmotionAdapter extends BaseAdapter {

        private String[] thumbArray;

        public EmotionAdapter() {
            // The keys are copied into an array once, in the map's iteration order, so entries
            // added to faceMap later do not appear in this adapter.
            this.thumbArray = EmotionHandler.faceMap.keySet().toArray(new String[0]);
        }

        @Override
        public int getCount() {
            return thumbArray.length;
        }

        @Override
        public Object getItem(int position) {
            return thumbArray[position];
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the key array never changes after
            // construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are 40 by 40 dp and get recycled, so gravity, image size and text are set
            // again on every call.
            if (convertView == null) {
                convertView = new EmotionTextView(parent.getContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        DimenUtils.dipToPixels(40, parent.getContext()),
                        DimenUtils.dipToPixels(40, parent.getContext())
                ));
            }
            ((EmotionTextView) convertView).setGravity(Gravity.CENTER);
            // The last key in the array gets a 25 by 17 dp image, and every other key gets 33 by
            // 28 dp.
            if (position == thumbArray.length - 1) {
                ((EmotionTextView) convertView).setEmotionWidth(DimenUtils.dipToPixels(25, parent.getContext()));
                ((EmotionTextView) convertView).setEmotionHeight(DimenUtils.dipToPixels(17, parent.getContext()));
            } else {
                ((EmotionTextView) convertView).setEmotionWidth(DimenUtils.dipToPixels(33, parent.getContext()));
                ((EmotionTextView) convertView).setEmotionHeight(DimenUtils.dipToPixels(28, parent.getContext()));
            }
            ((EmotionTextView) convertView).setText(thumbArray[position]);
            return convertView;
        }
    }
}
