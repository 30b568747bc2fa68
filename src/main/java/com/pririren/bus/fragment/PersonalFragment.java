/*
 * Builds the personal-center screen. It shows either a logged-in profile or a logged-out prompt,
 * and sends each tap to another screen, with many entries gated on login. onCreateView inflates
 * the layout, and findViews binds every view before initLinsten attaches this fragment as the
 * click listener. onResume reads the "User" preferences and sets isLogin and sharedPreferences.
 * onClick then reads isLogin to decide routing, and the sign-out dialog writes back through the
 * same sharedPreferences instance.
 */
package com.pririren.bus.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.finger.FingerShare;
import cn.sharesdk.onekeyshare.finger.OnSharedPlatformName;
import cn.sharesdk.onekeyshare.finger.SharePopupWindow;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.dialog.CostomHintDialog;
import com.pririren.bus.dialog.ShareDialog;
import com.pririren.bus.ui.AllWebViewActivity;
import com.pririren.bus.ui.BuyHistoryActivity;
import com.pririren.bus.ui.ChangePwdActivity;
import com.pririren.bus.ui.IWantCarpoolActivity;
import com.pririren.bus.ui.LoginActivity;
import com.pririren.bus.ui.MyCouponsActivity;
import com.pririren.bus.ui.NewsActivity;
import com.pririren.bus.ui.OpinionActivity;
import com.pririren.bus.ui.PersonalActivity;
import com.pririren.bus.ui.TravelAroundActivity;
import com.pririren.bus.util.AppHolder;
import com.pririren.bus.util.ToastUtils;

import java.util.HashMap;

/**
 * 我的
 * 
 */
public class PersonalFragment extends BackHandledFragment implements View.OnClickListener {

	/**
	 * Title-bar buttons from the shared layout; findViews hides both and nothing else uses them.
	 */
	private Button btnBack, btnNext;
	private LinearLayout addLineLin, userRuleLin, userLevelLin, changePwdLin, personalLin, buyHistoryLin, tourismLin, informationLin,
			aboutLin, opinionLin, helpLin, shareLin, couponsLin;
	private TextView tvTitle, userNameView, userRuleView, userLevelView;
	private ImageView userLogoImg;
	private Button btnSignOut;
	/**
	 * Root of the inflated layout; findViews looks up every child through it, so it must be set
	 * first.
	 */
	private View personalView = null;
	private SharePopupWindow share;
	/**
	 * Assigned in onResume, not in onCreateView; the sign-out handler edits through it, relying on
	 * onResume having run before any click.
	 */
	private SharedPreferences sharedPreferences;
	private String token;
	/**
	 * Set only by onResume and by the sign-out confirmation; onClick reads it to choose between
	 * the target screen and LoginActivity.
	 */
	private boolean isLogin = false;

	/**
	 * Inflates with a null parent, so the root's layout params are not resolved against container,
	 * then binds views before returning the root.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		personalView = inflater.inflate(R.layout.fragment_personal, null);

		findViews();
		return personalView;
	}

	/**
	 * Runs on every resume, so returning from LoginActivity or any other screen redraws the header
	 * from the current stored values.
	 */
	@Override
	public void onResume() {
		super.onResume();
		sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		try {

			String username = sharedPreferences.getString("username", "");
			String userHead = sharedPreferences.getString("img", "");
			String userPwd = sharedPreferences.getString("pwd", "");
			String level = sharedPreferences.getString("level", "1");
			String rule = sharedPreferences.getString("rule", "0");
			// Login is inferred only from the stored password being longer than 10 characters. A
			// missing key gives "" (length 0), as does the sign-out handler's cleared value, so
			// both show the logged-out state.
			if (userPwd.length() > 10) {
				isLogin = true;
				userNameView.setText(username);
				userRuleView.setText(rule);
				userLevelView.setText(level);
				// ZApplication.setImage loads the stored "img" value into the avatar view; its
				// extra arguments are passed as shown.
				ZApplication.setImage(userHead, userLogoImg, true, null);
				addLineLin.setVisibility(View.VISIBLE);
				userRuleLin.setVisibility(View.VISIBLE);
				userLevelLin.setVisibility(View.VISIBLE);
				btnSignOut.setVisibility(View.VISIBLE);
				userNameView.setOnClickListener(this);
			} else {
				// Mirrors the sign-out handler's view changes, so both paths leave the screen in
				// the same logged-out layout.
				isLogin = false;
				userNameView.setText("登录/注册");
				userLogoImg.setImageResource(R.drawable.head_photo);
				addLineLin.setVisibility(View.GONE);
				userRuleLin.setVisibility(View.GONE);
				userLevelLin.setVisibility(View.GONE);
				btnSignOut.setVisibility(View.GONE);
				userNameView.setOnClickListener(this);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Must run after inflation. It calls initLinsten last so every field that gets a listener is
	 * already non-null.
	 */
	private void findViews() {

		btnBack = (Button) personalView.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.GONE);
		btnNext = (Button) personalView.findViewById(R.id.btn_next);
		btnNext.setVisibility(View.GONE);
		btnSignOut = (Button) personalView.findViewById(R.id.fragment_personal_ll_sign_out);
		tvTitle = (TextView) personalView.findViewById(R.id.tv_title);
		tvTitle.setText("个人中心");
		userNameView = (TextView) personalView.findViewById(R.id.personal_user_name);
		userRuleView = (TextView) personalView.findViewById(R.id.personal_user_rule);
		userLevelView = (TextView) personalView.findViewById(R.id.personal_level);
		userLogoImg = (ImageView) personalView.findViewById(R.id.personal_user_img);
		addLineLin = (LinearLayout) personalView.findViewById(R.id.personal_newline_lin);
		userRuleLin = (LinearLayout) personalView.findViewById(R.id.personal_user_rule_lin);
		userLevelLin = (LinearLayout) personalView.findViewById(R.id.personal_level_lin);
		changePwdLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_change_pwd);
		personalLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_personal);
		buyHistoryLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_record);
		tourismLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_);
		informationLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_news);
		aboutLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_about);
		opinionLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_feedback);
		helpLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_help);
		shareLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_share);
		couponsLin = (LinearLayout) personalView.findViewById(R.id.fragment_personal_ll_coupons);

		initLinsten();
	}

	/**
	 * One listener, this fragment, serves every registered view, and onClick tells them apart by
	 * id. userRuleLin and userLevelLin get no listener, so taps on them do nothing.
	 */
	private void initLinsten() {
		btnSignOut.setOnClickListener(this);
		changePwdLin.setOnClickListener(this);
		personalLin.setOnClickListener(this);
		buyHistoryLin.setOnClickListener(this);
		tourismLin.setOnClickListener(this);
		informationLin.setOnClickListener(this);
		aboutLin.setOnClickListener(this);
		opinionLin.setOnClickListener(this);
		helpLin.setOnClickListener(this);
		shareLin.setOnClickListener(this);
		addLineLin.setOnClickListener(this);
		userNameView.setOnClickListener(this);
		couponsLin.setOnClickListener(this);
	}

	/**
	 * Change password, personal info, coupons, purchase history, the fragment_personal_ll_ entry
	 * and feedback open LoginActivity when isLogin is false. The add-line row, news, about, help
	 * and share open whatever the login state.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// The name view opens LoginActivity even when already logged in, since no isLogin check is
		// made here.
		case R.id.personal_user_name:
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		// addLineLin is hidden when logged out, so in practice this path is only reachable while
		// logged in.
		case R.id.personal_newline_lin:
			intent = new Intent(getActivity(), IWantCarpoolActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_personal_ll_change_pwd:
			if (isLogin) {
				intent = new Intent(getActivity(), ChangePwdActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.fragment_personal_ll_personal:
			if (isLogin) {
				intent = new Intent(getActivity(), PersonalActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.fragment_personal_ll_coupons:
			if (isLogin) {
				intent = new Intent(getActivity(), MyCouponsActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.fragment_personal_ll_record:
			if (isLogin) {
				intent = new Intent(getActivity(), BuyHistoryActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.fragment_personal_ll_:
			if (isLogin) {
				intent = new Intent(getActivity(), TravelAroundActivity.class);
				// Passes the shared AppHolder.city value under the "city" extra.
				intent.putExtra("city", AppHolder.city);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.fragment_personal_ll_news:
			intent = new Intent(getActivity(), NewsActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_personal_ll_about:
			// About and help both open AllWebViewActivity and differ only in the "type" extra (3
			// here, 1 for help), each with an empty "id".
			intent = new Intent(getActivity(), AllWebViewActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("id", "");
			startActivity(intent);
			break;
		case R.id.fragment_personal_ll_feedback:
			if (isLogin) {
				intent = new Intent(getActivity(), OpinionActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.fragment_personal_ll_help:
			intent = new Intent(getActivity(), AllWebViewActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("id", "");
			startActivity(intent);
			break;
		case R.id.fragment_personal_ll_share:
			Share();
			break;
		// Sign-out asks for confirmation first; only the positive button changes any state.
		case R.id.fragment_personal_ll_sign_out:
			CostomHintDialog.Builder builder = new CostomHintDialog.Builder(getActivity());
			builder.setMessage("确定退出当前账号？");
			builder.setTitle("提示");
			builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Resets the in-memory state and views at once, without waiting for a later
					// onResume.
					isLogin = false;
					userNameView.setText("登录/注册");
					userLogoImg.setImageResource(R.drawable.head_photo);
					addLineLin.setVisibility(View.GONE);
					userRuleLin.setVisibility(View.GONE);
					userLevelLin.setVisibility(View.GONE);
					btnSignOut.setVisibility(View.GONE);
					SharedPreferences.Editor editor = sharedPreferences
							.edit();
					// Clearing "pwd" makes the next onResume length check fail, so the logged-out
					// state survives leaving and returning to the screen.
					editor.putString("pwd", "");
					editor.putBoolean("loginSuccess", false);

					// commit writes synchronously, so the cleared values are stored before the
					// dialog callback returns.
					editor.commit();
				}
			});
			// The negative button only dismisses and leaves every field unchanged.
			builder.setNegativeButton("否",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		}
	}

	/**
	 * Holds the latest share dialog; each call to Share replaces it with a new instance.
	 */
	private ShareDialog shareDialog;
	/**
	 * The dialog reports the chosen platform name, and FingerShare then shares a fixed title,
	 * link, text and icon to that platform. The listener shows one toast per outcome: error,
	 * completion or cancel.
	 */
	private void Share() {
		shareDialog = new ShareDialog(this.getActivity(),
				new OnSharedPlatformName() {
					@Override
					public void platName(String platname) {
						FingerShare finger = new FingerShare();
						finger.zdOnekeyShare(getActivity(), platname,
								"美林巴士","http://bus.example/share/share/index",
								"美林巴士豪礼大赠送",
								"http://bus.example/Public/images/icon.png",
								new PlatformActionListener() {
									@Override
									public void onError(Platform plat,
											int action, Throwable t) {
										ToastUtils.ToastLongMessage(getActivity(), "分享失败");
									}

									@Override
									public void onComplete(
											Platform plat,
											int action,
											HashMap<String, Object> res) {
										ToastUtils.ToastLongMessage(getActivity(), "分享成功");
									}

									@Override
									public void onCancel(Platform plat,
											int action) {
										ToastUtils.ToastLongMessage(getActivity(), "取消分享");
									}
								});
					}
				});
		// Nothing is shared until the user picks a platform in the dialog shown here.
		shareDialog.showShareDialog();
	}

	/**
	 * Always returns true and does no work of its own on a back press.
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}

}
