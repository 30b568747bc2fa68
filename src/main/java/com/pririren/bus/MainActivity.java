/*
 * Hosts the app's main screen: a bottom RadioGroup whose selection swaps one of several pre-built
 * fragments into R.id.main_viewgroup, and each swap is pushed onto the fragment back stack.
 * onCreate starts the push service, opens the "User" preferences and records the screen width
 * before findViews attaches the listener and checks the first tab, which triggers the first swap.
 * The order tab opens only when the stored "pwd" is longer than 10 characters; otherwise the
 * previous tab is checked again and the login screen starts. Back presses go through exit(), which
 * looks at a shared time picker, the fragment registered through setSelectedFragment and the back
 * stack.
 */
package com.pririren.bus;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.pririren.bus.fragment.BackHandledFragment;
import com.pririren.bus.fragment.BackHandledInterface;
import com.pririren.bus.fragment.CarpoolFragment;
import com.pririren.bus.fragment.CarpoolReleaseFragment;
import com.pririren.bus.fragment.LineFragment;
import com.pririren.bus.fragment.LineSearchFragment;
import com.pririren.bus.fragment.OrderFragment;
import com.pririren.bus.fragment.PersonalFragment;
import com.pririren.bus.ui.BaseActivity;
import com.pririren.bus.ui.LoginActivity;
import com.pririren.bus.util.AppHolder;
import com.pririren.bus.util.Utils;

/*
 * 起始页
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, BackHandledInterface {
	private RadioGroup mRadioGroup = null;// 底部导航控件

	private FragmentManager fragmentManager; // Fragment管理器

	/**
	 * Every tab except the order tab updates this, so it always names the last tab that opened
	 * without a login check; the order branch falls back to it.
	 */
	private int oldCheckedId = R.id.rbtn_line; // 当前导航控件的上一个id (还没有时为路线页)
	private SharedPreferences sharedPreferences = null;// 数据（偏好）储存器

	// 实例化页面

	private LineFragment lineFragment = new LineFragment(); // 整体路线页面
	private CarpoolFragment carpoolFragment = new CarpoolFragment(); // 顺风车
	private OrderFragment orderFragment = new OrderFragment(); // 我自己的订单
	private PersonalFragment personalFragment = new PersonalFragment(); // 个人中心页面
	private CarpoolReleaseFragment carpoolReleaseFragment = new CarpoolReleaseFragment(); // 顺风车发布订单页面
	private LineSearchFragment lineSearchFragment = new LineSearchFragment(); // 路线查询结果页面

	/**
	 * Time of the last "press again" toast; because it starts at 0, the first back press always
	 * shows the toast.
	 */
	private long exitTime = 0;// 退出时间

	// 当前处理返回键的Fragment
	private BackHandledFragment mBackHandedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 百度推送
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(MainActivity.this, "api_key"));
		// Must be set before findViews, because checking a tab there runs onCheckedChanged, and
		// its order branch reads these preferences.
		sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Screen width in pixels, kept in a shared static for other code to read.
		AppHolder.WIDTH = display.getWidth();

		findViews();
	}

	@Override
	protected void findViews() {
		mRadioGroup = (RadioGroup) findViewById(R.id.bottom_main);
		RadioButton lineButton = (RadioButton) findViewById(R.id.rbtn_line);
		RadioButton orderButton = (RadioButton) findViewById(R.id.rbtn_order);
		// The listener is attached before any button is checked, so the initial check already
		// swaps in its fragment.
		setListeners();
		try {
			// A missing "flag" extra makes getStringExtra return null and equals throw; the catch
			// then opens the line tab, just as any value other than "1" does.
			if (getIntent().getStringExtra("flag").equals("1")) { // 判断是否需要再次跳转直接到订单页面
				orderButton.setChecked(true);
			} else {
				lineButton.setChecked(true);
			}
		} catch (Exception e) {
			lineButton.setChecked(true);
		}

	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (checkedId) {
		case R.id.rbtn_line:
			oldCheckedId = R.id.rbtn_line;
			fragmentTransaction.replace(R.id.main_viewgroup, lineFragment);
			fragmentTransaction.addToBackStack("lineFragment");
			fragmentTransaction.commit();
			break;
		case R.id.rbtn_carpool:
			oldCheckedId = R.id.rbtn_carpool;
			fragmentTransaction.replace(R.id.main_viewgroup, carpoolFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.rbtn_order:
			try {
				// 如果登录信息存在那么跳转否则就跳转到登录界面
				String pwd = sharedPreferences.getString("pwd", "");
				// Only a stored pwd longer than 10 characters counts as logged in; a missing key
				// gives the default value and fails this test.
				if (pwd.length() > 10) {
					fragmentTransaction
							.replace(R.id.main_viewgroup, orderFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				} else {
					// Checking the old id again fires onCheckedChanged for that tab, which
					// replaces its fragment once more and pushes another back stack entry; for
					// example, from the line tab, tapping order while logged out commits
					// lineFragment again before LoginActivity starts.
					mRadioGroup.check(oldCheckedId);

					// 跳转到登录页面
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {

			}
			break;
		case R.id.rbtn_personal:
			oldCheckedId = R.id.rbtn_personal;
			fragmentTransaction.replace(R.id.main_viewgroup, personalFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		default:
			break;
		}

	}

	// 底部控件直接跳转方法
	public void changeFragment(int flag) {
		// Lets callers switch pages without the radio buttons: 1 line, 2 carpool, 3 order, 4 and 7
		// personal (only 7 names its back stack entry), 5 line search, 6 carpool release. It does
		// not update the checked button or oldCheckedId, and it does not check the login; any
		// other flag commits an empty transaction.
		fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (flag) {
		case 1:
			fragmentTransaction.replace(R.id.main_viewgroup, lineFragment);
			fragmentTransaction.addToBackStack("lineFragment");
			break;
		case 2:
			fragmentTransaction.replace(R.id.main_viewgroup, carpoolFragment);
			fragmentTransaction.addToBackStack("carpoolFragment");
			break;
		case 3:
			fragmentTransaction.replace(R.id.main_viewgroup, orderFragment);
			fragmentTransaction.addToBackStack("orderFragment");
			break;
		case 4:
			fragmentTransaction.replace(R.id.main_viewgroup, personalFragment);
			fragmentTransaction.addToBackStack(null);
			break;
		case 5:
			fragmentTransaction
					.replace(R.id.main_viewgroup, lineSearchFragment);
			fragmentTransaction.addToBackStack("lineSearchFragment");
			break;
		case 6:
			fragmentTransaction.replace(R.id.main_viewgroup,
					carpoolReleaseFragment);
			fragmentTransaction.addToBackStack("carpoolReleaseFragment");
			break;
		case 7:
			fragmentTransaction.replace(R.id.main_viewgroup, personalFragment);
			fragmentTransaction.addToBackStack("personalFragment");
			break;
		default:
			break;
		}
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// super.onKeyDown is skipped for the back key, so the default back handling never runs and
		// exit() alone decides what back does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**点击两次返回键退出应用程序
	 *首先判断时间控件是否弹出
	 */
	public void exit() {
		// A visible shared time picker takes the back press first and is only dismissed.
		if (AppHolder.pvTime != null && AppHolder.pvTime.isShowing()) {
			AppHolder.pvTime.dismiss();

		} else if (mBackHandedFragment != null && mBackHandedFragment.onBackPressed()
				|| getFragmentManager().getBackStackEntryCount() == 0) {
			// Reached when the registered fragment's onBackPressed returns true (&& binds tighter
			// than ||) or when the back stack is empty. Example: a first press at 10000 ms shows
			// the toast and stores 10000; a second press at 11500 ms gives 1500, which is not
			// above 2000, so the activity finishes and the process exits; a press at 12500 ms
			// instead would show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出晨光出行",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
		} else {
			// Otherwise one back stack entry is popped, returning to the previous page.
			getFragmentManager().popBackStack();
		}

	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// Fragments register themselves here; exit() asks this one to handle back before it pops
		// the stack.
		mBackHandedFragment = selectedFragment;
	}
}
