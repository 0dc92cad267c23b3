/*
 * Builds an update prompt from a layout. Builder collects the texts, a WiFi flag and two click
 * listeners, and create fills the views and wires the buttons into a new dialog. Values are read
 * when create runs, so setters called afterwards do not change a dialog that is already built.
 */
package com.vellarex.wpc.appupdate.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellarex.wpc.appupdate.R;

/**
 * 更新提示框：标题、版本、大小、更新说明、非 WiFi 提示，以及“暂不升级”“立即升级”两个按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		/**
		 * Unset texts stay null. Version and size are always joined to their label, so an unset
		 * one shows the label followed by "null".
		 */
		private String title, version, size, message, positiveText, negativeText;
		private boolean notiWifi;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/** isWifi 为 false 时提示当前不是 WiFi 网络 */
		public void setNoti_WIFI(boolean isWifi) {
			// The flag is inverted here, so the warning is hidden unless this is called with
			// false; by default it is hidden.
			this.notiWifi = !isWifi;
		}

		public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
		}

		public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.tv_version)).setText("最新版本：" + version);
			((TextView) layout.findViewById(R.id.tv_size)).setText("新版本大小：" + size);
			((TextView) layout.findViewById(R.id.tv_dialog_content)).setText(message);
			layout.findViewById(R.id.tv_dialog_noti_wifi).setVisibility(notiWifi ? View.VISIBLE : View.GONE);
			bindButton(dialog, (TextView) layout.findViewById(R.id.tv_atonce_update), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (TextView) layout.findViewById(R.id.tv_no_update), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * The click only forwards the dialog and which to listener and does not dismiss the
		 * dialog, so the listener must dismiss it if needed. A listener must be set before create,
		 * because the click calls it directly.
		 */
		private void bindButton(final Dialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
