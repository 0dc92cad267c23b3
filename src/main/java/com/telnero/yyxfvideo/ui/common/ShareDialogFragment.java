/*
 * Shows a share sheet as a BottomDialog that closes on a touch outside it. It inflates
 * share_app_dialog_fragment and looks up its five share targets. onCreateDialog builds the dialog
 * on the activity captured in onAttach, so it relies on the framework calling onAttach first.
 */
package com.telnero.yyxfvideo.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.ui.BaseDialogFragment;
import com.rallero.library.dialog.BottomDialog;
import com.rallero.library.widget.RatioLayout;

public class ShareDialogFragment extends BaseDialogFragment {

    private Activity mActivity;

    private RatioLayout fl_share_to_qq;

    private RatioLayout fl_share_qzone;

    private RatioLayout fl_share_to_wechat;

    private RatioLayout fl_share_to_circle;

    private RatioLayout fl_share_to_sina;

    /**
     * True unless the arguments carry a non-empty video_cover string; recomputed in onCreateView.
     */
    private boolean mIsShareApp = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mActivity must already be set here; it comes only from onAttach.
        Dialog dialog = new BottomDialog(mActivity);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.share_app_dialog_fragment, container, false);

        fl_share_to_qq = (RatioLayout) view.findViewById(R.id.fl_share_to_qq);
        fl_share_qzone = (RatioLayout) view.findViewById(R.id.fl_share_qzone);
        fl_share_to_wechat = (RatioLayout) view.findViewById(R.id.fl_share_to_wechat);
        fl_share_to_circle = (RatioLayout) view.findViewById(R.id.fl_share_to_circle);
        fl_share_to_sina = (RatioLayout) view.findViewById(R.id.fl_share_to_sina);

        // No arguments, or a missing or empty video_cover, means the app itself is shared. For
        // example, arguments holding a non-empty video_cover set this to false.
        mIsShareApp = (getArguments() == null || TextUtils.isEmpty(getArguments().getString("video_cover")));

        return view;
    }


}
