/*
 * Shows a centred dialog of five share icons; a tap on any icon records the matching platform
 * name, closes the dialog and hands that name to the listener given at construction. A new dialog
 * and view are built on each showShareDialog call. The static mark is independent of the dialog
 * and is only read and written through its accessors.
 */
package com.pririren.bus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.finger.OnSharedPlatformName;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pririren.bus.R;
import com.pririren.bus.util.AppHolder;

/**
 * 分享弹出框
 */
public class ShareDialog {

	/**
	 * Static, so a single value is shared by every instance.
	 */
	private static int mark = 0;
	/**
	 * Keeps the last chosen name across taps; a click whose id no case matches reports the
	 * previous name, empty at first.
	 */
	private String platformName = "";
	public OnSharedPlatformName Namelinstener;
	
	private Context context;
	
	public static int getMark() {
		return mark;
	}

	public static void setMark(int mark) {
		ShareDialog.mark = mark;
	}

	public ShareDialog(Context cx, OnSharedPlatformName Namelinstener) {
		this.context = cx;
		this.Namelinstener = Namelinstener;
	}

	/**
	 * 显示分享对话框
	 */
	public void showShareDialog() {

		View view = LayoutInflater.from(context).inflate(
				R.layout.share_layout2, null);

		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.setContentView(view);
		dialog.show();

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each case maps one icon id to the name constant of one sharing platform.
				switch (v.getId()) {
				case R.id.share_layout_wechat:
					platformName = Wechat.NAME;
					break;
				case R.id.share_layout_wxcircle:
					platformName = WechatMoments.NAME;
					break;
				case R.id.share_layout_qq:
					platformName = QQ.NAME;
					break;
				case R.id.share_layout_qzone:
					platformName = QZone.NAME;
					break;
				case R.id.share_layout_sina:
					platformName = SinaWeibo.NAME;
					break;
				default:
					break;
				}
				// The dialog is dismissed before the listener hears the name, on every click
				// including unmatched ids.
				dialog.dismiss();
				if (Namelinstener != null) {
					Namelinstener.platName(platformName);
				}
			}
		};

		// 获取Dialog布局
		Window dialogWindow = dialog.getWindow();
		// Clearing the decor padding lets the content span the full width set below.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 80 percent of AppHolder.WIDTH, e.g. 1080 gives 864; the int cast drops any
		// fraction.
		lp.width = (int) (AppHolder.WIDTH * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);

		ImageView img_wechat = (ImageView) view
				.findViewById(R.id.share_layout_wechat);
		ImageView img_wxcircle = (ImageView) view
				.findViewById(R.id.share_layout_wxcircle);
		ImageView img_QQ = (ImageView) view.findViewById(R.id.share_layout_qq);
		ImageView img_QZone = (ImageView) view
				.findViewById(R.id.share_layout_qzone);
		ImageView img_SINA = (ImageView) view
				.findViewById(R.id.share_layout_sina);

		// All five icons share one listener, which tells them apart by view id.
		img_wechat.setOnClickListener(listener);
		img_wxcircle.setOnClickListener(listener);
		img_QQ.setOnClickListener(listener);
		img_QZone.setOnClickListener(listener);
		img_SINA.setOnClickListener(listener);
	}
}
