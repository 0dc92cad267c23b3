/*
 * Checks a remote server for a newer version of the host app and either downloads it silently or
 * asks the user through a dialog. The static key and activity setters must run before
 * initAppUpdate, because the constructor reads mActivity at once and immediately sends the
 * request. On a successful reply, the JSON "code" must be 0 and its "data" object is mapped to an
 * UpdateBean. Silent updates on Wi-Fi restart DownLoadFileService with a "downloadurl" extra.
 * Every other case shows a CustomDialog whose buttons start that same service or decline the
 * update.
 */
package com.vellarex.wpc.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vellarex.wpc.appupdate.api.AppUpdateAPI;
import com.vellarex.wpc.appupdate.entity.UpdateBean;
import com.vellarex.wpc.appupdate.service.DownLoadFileService;
import com.vellarex.wpc.appupdate.view.CustomDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate {
	/**
	 * Set once in the constructor from the active network; it stays false when there is no active
	 * network, and it decides both the silent path and the dialog's Wi-Fi notice.
	 */
	private boolean isWifi=false;

	/**
	 * Shared static state: mKey is sent as the "key" request field, and mActivity supplies the
	 * context for every system service, service start and dialog.
	 */
	private static String mKey;
	private static AppUpdate appUpdate;
	private static Activity mActivity;
	CustomDialog dialog = null;

	/** 设置Key */
	public static void setAppUpdateKey(String key) {
		// Null or empty keys are ignored, so an earlier key stays in effect.
		if (key != null && key.length() >0) {
			mKey = key;
		}
	}
	/** 设置Activity */
	public static void setAppUpdateActivity(Activity activity) {
		if (activity != null) {
			mActivity = activity;
		}
	}

	/**
	 * Creating the instance fires the update request right away; a second call while an instance
	 * exists sends nothing.
	 */
	public static void initAppUpdate() {
		if (appUpdate == null) {
			appUpdate = new AppUpdate();
		}
	}

	/**
	 * Only drops the reference, so a request already sent still completes and its callbacks still
	 * use mActivity; a later initAppUpdate checks again.
	 */
	public static void destoryAppUpdate() {
		if (appUpdate != null) {
			appUpdate = null;
		}
	}


	public AppUpdate() {
		ConnectivityManager connectMgr = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			isWifi=(networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
		}

		this.getUpdateInfo();
	}

	private void getUpdateInfo() {
		TelephonyManager tm = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String uid = tm.getDeviceId();
		// Used as the fallback when the package lookup fails, so the server then sees version "1".
		int versionCode = 1;
		try {
			versionCode = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppUpdateAPI.getAppUpdateInfo(mActivity, uid, "Android", mKey,versionCode + "",
				new TextHttpResponseHandler() {
			// Failed requests are ignored with no retry or message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable e) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if ("" == responseString || responseString == null || responseString.length() == 0) {
					return;
				}

				UpdateBean updateBean = null;
				try {
					JSONObject obj = null;
					try {
						obj = new JSONObject(responseString);
						try {
							// The code must parse as the integer 0; "0" continues, "1" returns,
							// and a missing code parses "" and throws, which also returns.
							int flag = Integer.parseInt(obj.optString("code"));
							if (flag != 0) {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						Gson gson = new GsonBuilder()
								.setPrettyPrinting()
								.create();
						try {
							// Only the "data" object is mapped into the bean; the outer fields are
							// not read.
							updateBean = gson.fromJson(obj
									.getJSONObject("data").toString(),
									new TypeToken<UpdateBean>() {
									}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						return;
					}
					// Both conditions are needed: a silent update on mobile data still goes to the
					// dialog.
					if (updateBean.isSilent() && isWifi) {
						//静默更新
						try {
							try {
								Intent intent = new Intent(mActivity,
										DownLoadFileService.class);
								// Stops any running download first so that the new start carries
								// this link.
								mActivity.stopService(intent);
							} catch (Exception e) {
							}
							try {
								Bundle bundle = new Bundle();
								bundle.putString("downloadurl",
										updateBean.getLink());
								Intent intent = new Intent(mActivity,
										DownLoadFileService.class);
								intent.putExtras(bundle);
								mActivity.startService(intent);
							} catch (Exception e) {
							}
						} catch (Exception e) {
						}
					} else {
						//弹窗提示更新
						updateDialog(updateBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		});
	}

	/**
	 * Fills the dialog from the bean; the introduction HTML is turned into styled text, and
	 * appending "" converts it to a plain String without markup.
	 */
	private void updateDialog(final UpdateBean updateBean) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setTitle("软件更新提示");
		builder.setVersion(updateBean.getVersion());
		builder.setSize(updateBean.getSize());
		builder.setMessage(Html.fromHtml(updateBean.getIntroduction()) + "");
		builder.setNoti_WIFI(isWifi);
		builder.setPositiveButton("立即升级",
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					int which) {
				try {
					try {
						Intent intent = new Intent(mActivity,
								DownLoadFileService.class);
						mActivity.stopService(intent);
					} catch (Exception e) {
					}
					try {
						Bundle bundle = new Bundle();
						bundle.putString("downloadurl",
								updateBean.getLink());
						Intent intent = new Intent(mActivity.getApplicationContext(),
								DownLoadFileService.class);
						intent.putExtras(bundle);
						mActivity.startService(intent);
					} catch (Exception e) {
					}
				} catch (Exception e) {
				}
				// Dismissed only after the download service has been asked to start.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("暂不升级",
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					int which) {
				// For a forced update, declining finishes the current activity instead of just
				// closing the dialog.
				if (updateBean.isForce()) {
					mActivity.finish();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
