/*
 * Exercises the main screen and account flows. These are the start state and push registration,
 * the back key with the time picker and the double-press exit, and location updates. They also
 * cover tabs gated on login, login checks and failures, sign-out through a confirm dialog, and
 * password change. Login state lives in the User shared preferences: user() reads it to check what
 * login, logout and password change store, and clearing it makes the app logged out. The back, tab
 * and open helpers idle the main looper after acting, so each effect is visible before the next
 * assertion.
 */
package com.pririren.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.baidu.android.pushservice.PushManager;
import com.pririren.bus.ui.ChangePwdActivity;
import com.pririren.bus.ui.LoginActivity;
import com.pririren.bus.util.AppHolder;
import com.pririren.bus.util.MD5Util;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, tabs, login, password, personal centre and their error paths. */
public class CoreJobsTest extends AppTest {

	/**
	 * A full press, down then up, as from a real key; idling afterwards runs the work it posts.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a bottom tab (a radio button has no click listener of its own, so performClick says false). */
	static void tab(MainActivity a, int id) {
		// Idling lets the fragment change the tab triggers take place before page() reads it.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String page(MainActivity a) {
		// Gives the simple class name of the fragment in main_viewgroup, which tests compare as
		// the shown page.
		return a.getFragmentManager().findFragmentById(R.id.main_viewgroup).getClass().getSimpleName();
	}

	static SharedPreferences user() {
		return app().getSharedPreferences("User", 0);
	}

	/** A screen that a tap on the given row of the personal page opens. */
	static <T extends Activity> T open(MainActivity a, int row, Class<T> type) {
		// The personal tab is selected first so the row exists in the view tree.
		tab(a, R.id.rbtn_personal);
		tap(a, row);
		return next(a, type);
	}

	@Test
	public void startsOnLineTabWithPushAndBackTwiceExitsAfterClosingPicker() {
		MainActivity a = startApp();
		assertEquals(R.id.rbtn_line, ((RadioGroup) a.findViewById(R.id.bottom_main)).getCheckedRadioButtonId());
		assertEquals("线  路", text(a, R.id.tv_title));
		assertTrue(PushManager.isWorking());
		assertEquals("placeholder-push-key", PushManager.getApiKey());

		tap(a, R.id.line_begin_time);
		assertTrue(AppHolder.pvTime.isShowing());
		// The first back only closes the time picker, so no exit toast appears.
		back(a);
		assertFalse(AppHolder.pvTime.isShowing());
		assertNull(ShadowToast.getLatestToast());

		// The next back only shows the exit prompt and does not finish.
		back(a);
		assertEquals("再按一次退出晨光出行", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The second press finishes and calls System.exit(0): refused here so the test JVM lives on.
		SecurityManager old = System.getSecurityManager();
		// A one-element array lets the anonymous manager record the exit code; -1 stays if exit is
		// never called.
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the rest of the run working under this
			// manager.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops the exit; the exception comes back out of back and is swallowed
				// below.
				throw new SecurityException("exit");
			}
		});
		try {
			back(a);
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so later code runs without the refusing manager.
			System.setSecurityManager(old);
		}
		assertTrue(a.isFinishing());
		assertEquals(0, status[0]);
	}

	@Test
	public void locationKeepsPlaceInAppHolder() {
		startApp();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.55);
		here.setLongitude(114.34);
		// The simulated fix at 30.55, 114.34 must end up in AppHolder's latitude and longitude
		// fields.
		shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30.55, AppHolder.latitude, 1e-9);
		assertEquals(114.34, AppHolder.longitude, 1e-9);
	}

	@Test
	public void tabsAndOrdersOnlyWhenLoggedIn() {
		MainActivity a = startApp();
		tab(a, R.id.rbtn_carpool);
		assertEquals("CarpoolFragment", page(a));
		// The orders tab needs login, so this tap leaves the carpool tab checked.
		tab(a, R.id.rbtn_order);
		// logged out: back on the carpool tab, the login screen opens
		assertEquals(R.id.rbtn_carpool, ((RadioGroup) a.findViewById(R.id.bottom_main)).getCheckedRadioButtonId());
		assertEquals("CarpoolFragment", page(a));
		LoginActivity login = next(a, LoginActivity.class);
		type(login, R.id.edit_phone, PHONE);
		type(login, R.id.edit_pwd, PASSWORD);
		tap(login, R.id.btn_login);
		waitFor("login", login::isFinishing);
		tab(a, R.id.rbtn_order);
		assertEquals("OrderFragment", page(a));
		tab(a, R.id.rbtn_personal);
		assertEquals("PersonalFragment", page(a));
		tab(a, R.id.rbtn_line);
		assertEquals("LineFragment", page(a));

		// With a user logged in, flag "1" opens the main screen on the orders tab.
		MainActivity paid = start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("flag", "1"));
		assertEquals(R.id.rbtn_order, ((RadioGroup) paid.findViewById(R.id.bottom_main)).getCheckedRadioButtonId());
		assertEquals("OrderFragment", page(paid));

		user().edit().clear().commit();// logged out, flag "1": the line tab shows and the login screen opens
		MainActivity out = start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("flag", "1"));
		assertEquals(R.id.rbtn_line, ((RadioGroup) out.findViewById(R.id.bottom_main)).getCheckedRadioButtonId());
		assertEquals("LineFragment", page(out));
		next(out, LoginActivity.class);
	}

	@Test
	public void loginShowsHeaderAndSignOutAfterConfirm() {
		// The controller is kept so that pause and resume can make the personal page reread the
		// saved user.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		tab(a, R.id.rbtn_personal);
		assertEquals("登录/注册", text(a, R.id.personal_user_name));
		assertEquals(View.GONE, a.findViewById(R.id.fragment_personal_ll_sign_out).getVisibility());
		tap(a, R.id.fragment_personal_ll_coupons);// gated entry
		next(a, LoginActivity.class);

		tap(a, R.id.personal_user_name);
		LoginActivity login = next(a, LoginActivity.class);
		type(login, R.id.edit_phone, PHONE);
		type(login, R.id.edit_pwd, PASSWORD);
		tap(login, R.id.btn_login);
		waitFor("login", login::isFinishing);
		// The password is stored as its MD5, not as typed.
		assertEquals(MD5Util.md5Run(PASSWORD), user().getString("pwd", ""));
		assertEquals(PHONE, user().getString("name", ""));
		assertFalse(user().getString("token", "").isEmpty());

		c.pause().resume();
		assertEquals("测试用户", text(a, R.id.personal_user_name));
		assertEquals("120", text(a, R.id.personal_user_rule));
		assertEquals("3", text(a, R.id.personal_level));
		ImageView head = a.findViewById(R.id.personal_user_img);
		// The head picture counts as loaded once it is a bitmap that was not made from the default
		// head_photo resource.
		waitFor("head picture", () -> head.getDrawable() instanceof BitmapDrawable
				&& shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_photo);

		tap(a, R.id.fragment_personal_ll_sign_out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出当前账号？", ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString());
		tap(dialog.findViewById(R.id.positiveButton));
		assertFalse(dialog.isShowing());
		assertEquals("登录/注册", text(a, R.id.personal_user_name));
		// The default "x" shows that sign-out left the key holding an empty string rather than
		// removing it.
		assertEquals("", user().getString("pwd", "x"));
		c.pause().resume();
		assertEquals(View.GONE, a.findViewById(R.id.fragment_personal_ll_sign_out).getVisibility());
	}

	@Test
	public void loginRefusedWithChecksServerMessageAndNoNetwork() {
		MainActivity a = startApp();
		tab(a, R.id.rbtn_personal);
		tap(a, R.id.personal_user_name);
		LoginActivity login = next(a, LoginActivity.class);
		// The empty phone is checked first, then the empty password, with no waiting because no
		// request is sent.
		tap(login, R.id.btn_login);
		assertEquals("登录账号不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_phone, PHONE);
		tap(login, R.id.btn_login);
		assertEquals("登录密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_pwd, "654321");
		tap(login, R.id.btn_login);
		// For a wrong password the server's message is toasted, the screen stays open and no
		// password is stored.
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", user().getString("pwd", ""));

		// With no active network the check runs before any request, so the toast is read right
		// after the tap.
		shadowOf((ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		type(login, R.id.edit_pwd, PASSWORD);
		tap(login, R.id.btn_login);
		assertEquals("没有网络连接，请检查网络!", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void changePasswordChecksOldOnServerAndKeepsNewMd5() {
		logIn(PHONE, PASSWORD);
		MainActivity a = startApp();
		ChangePwdActivity c = open(a, R.id.fragment_personal_ll_change_pwd, ChangePwdActivity.class);
		// Checks run in order: old password empty, new one shorter than six, confirm mismatch;
		// only after these does the server judge the old password.
		tap(c, R.id.activity_forget_pwd_btn_commit);
		assertEquals("原密码不允许为空", ShadowToast.getTextOfLatestToast());
		type(c, R.id.change_pwd_oldpwd, "000000");
		type(c, R.id.activity_change_pwd_edt_new_pwd, "abc");
		tap(c, R.id.activity_forget_pwd_btn_commit);
		assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
		type(c, R.id.activity_change_pwd_edt_new_pwd, "abcdef");
		type(c, R.id.activity_change_pwd_edt_new_pwd2, "abcdeg");
		tap(c, R.id.activity_forget_pwd_btn_commit);
		assertEquals("确认密码与新密码不一致", ShadowToast.getTextOfLatestToast());
		type(c, R.id.activity_change_pwd_edt_new_pwd2, "abcdef");
		tap(c, R.id.activity_forget_pwd_btn_commit);
		waitForToast("原密码错误");
		assertFalse(c.isFinishing());

		type(c, R.id.change_pwd_oldpwd, PASSWORD);
		tap(c, R.id.activity_forget_pwd_btn_commit);
		waitForToast("密码修改成功");
		assertTrue(c.isFinishing());
		// The stored MD5 is now that of the new password.
		assertEquals(MD5Util.md5Run("abcdef"), user().getString("pwd", ""));
		assertNotEquals(MD5Util.md5Run(PASSWORD), user().getString("pwd", ""));
		// Clearing the preferences and logging in with the new password shows that the server kept
		// the change.
		user().edit().clear().commit();
		logIn(PHONE, "abcdef");
	}
}
