/*
 * Robolectric tests of registration, forgotten password and personal details, driven through the
 * screens against the replacement server. Helpers open the personal tab and the login screen, ask
 * the server for an SMS code and wait for its toast, and tap a button expecting a refusal that
 * leaves the screen open. Each test then checks what a user would see, such as a working login or
 * updated texts.
 */
package com.pririren.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pririren.bus.ui.ForgetPwdActivity;
import com.pririren.bus.ui.LoginActivity;
import com.pririren.bus.ui.PersonalActivity;
import com.pririren.bus.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Register, forgotten password, personal details; the rules they rest on. */
public class AccountTest extends AppTest {
	/**
	 * A number with no account in the seed data, so registering it succeeds after each reset.
	 */
	private static final String NEW_PHONE = "13900000009";

	/** The personal tab (a radio button: performClick answers false). */
	static MainActivity personalTab(MainActivity main) {
		// The tap counts even though performClick answers false; idling lets the fragment switch
		// run.
		main.findViewById(R.id.rbtn_personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Personal tab, tap "登录/注册": the login screen. */
	private static LoginActivity loginScreen(MainActivity main) {
		personalTab(main);
		// When logged out, the user-name field opens the login screen.
		tap(main, R.id.personal_user_name);
		return next(main, LoginActivity.class);
	}

	private static void getCode(android.app.Activity screen, int phoneField, String phone) {
		type(screen, phoneField, phone);
		tap(screen, R.id.getcode_btn);
		// The toast shows the server now holds a code for the phone, readable through
		// BackendServer.lastSmsCode.
		waitForToast("验证码已发送");
	}

	/** Taps and waits for the server's answer; the screen stays. */
	private static void refused(android.app.Activity screen, int button) {
		// Cleared first, so the wait below sees only toasts caused by this tap.
		ShadowToast.reset();
		tap(screen, button);
		waitFor("refusal", () -> ShadowToast.shownToastCount() > 0);
		assertFalse(screen.isFinishing());
	}

	private static void logInOn(LoginActivity login, String phone, String password) {
		type(login, R.id.edit_phone, phone);
		type(login, R.id.edit_pwd, password);
		tap(login, R.id.btn_login);
		// The login screen finishes only after a successful login.
		waitFor("login", login::isFinishing);
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		LoginActivity login = loginScreen(startApp());
		tap(login, R.id.tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		getCode(register, R.id.edit_phone, NEW_PHONE);
		type(register, R.id.edit_name, "李四");
		type(register, R.id.edit_pwd, "abc123");
		type(register, R.id.edit_repwd, "abc123");
		// The code the server actually sent, read from the stub.
		type(register, R.id.edt_code, BackendServer.lastSmsCode(NEW_PHONE));
		tap(register, R.id.btn_register);
		waitFor("registered", register::isFinishing);
		// The login screen opened the register screen and is still open, so the login goes on
		// there.
		logInOn(login, NEW_PHONE, "abc123");
		// After registering and logging in, the entered name is kept in the User preferences.
		assertEquals("李四", app().getSharedPreferences("User", 0).getString("username", ""));
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity register = start(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
		type(register, R.id.edit_phone, NEW_PHONE);
		// The client-side checks run in order (empty name, password under six characters,
		// mismatched confirmation, empty code), and each tap shows only the first failure.
		tap(register, R.id.btn_register);
		waitForToast("姓名不允许为空");
		type(register, R.id.edit_name, "李四");
		type(register, R.id.edit_pwd, "abc12");
		type(register, R.id.edit_repwd, "abc12");
		tap(register, R.id.btn_register);
		waitForToast("密码长度不能少于6位");
		type(register, R.id.edit_pwd, "abc123");
		type(register, R.id.edit_repwd, "abc124");
		tap(register, R.id.btn_register);
		waitForToast("确认密码与密码不一致");
		type(register, R.id.edit_repwd, "abc123");
		tap(register, R.id.btn_register);
		waitForToast("验证码不允许为空");
		getCode(register, R.id.edit_phone, NEW_PHONE);
		String code = BackendServer.lastSmsCode(NEW_PHONE);
		// Choosing between two values guarantees that the typed code differs from the sent one.
		type(register, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
		refused(register, R.id.btn_register);
		// a phone that has an account gets no code
		type(register, R.id.edit_phone, PHONE);
		refused(register, R.id.getcode_btn);
		// The server sent no code to a phone that already has an account.
		assertEquals(null, BackendServer.lastSmsCode(PHONE));
	}

	@Test
	public void forgotPasswordBackThenResetWithCode() {
		LoginActivity login = loginScreen(startApp());
		tap(login, R.id.tv_get_pwd);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		// Back closes the forgotten-password screen and leaves the login screen in place.
		tap(forget, R.id.btn_back);
		assertTrue(forget.isFinishing());
		tap(login, R.id.tv_get_pwd);
		forget = next(login, ForgetPwdActivity.class);
		getCode(forget, R.id.edt_phone, PHONE);
		String code = BackendServer.lastSmsCode(PHONE);
		type(forget, R.id.activity_forget_pwd_edt_new_pwd, "654321");
		type(forget, R.id.activity_forget_pwd_edt_new_pwd2, "654321");
		// A wrong code is refused first; the right one then resets the password.
		type(forget, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
		refused(forget, R.id.activity_forget_pwd_btn_commit);
		type(forget, R.id.edt_code, code);
		tap(forget, R.id.activity_forget_pwd_btn_commit);
		waitFor("reset", forget::isFinishing);
		// The new password works on the login screen left open underneath.
		logInOn(login, PHONE, "654321");
	}

	@Test
	public void personalDetailsEditedShowOnPersonalPage() {
		// Logged in before MainActivity is built, so it starts with the session.
		logIn(PHONE, PASSWORD);
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = personalTab(app.get());
		tap(main, R.id.fragment_personal_ll_personal);
		PersonalActivity details = next(main, PersonalActivity.class);
		// The details arrive from the server; the phone field filling in marks their arrival.
		waitFor("details", () -> text(details, R.id.activity_personal_phone).equals(PHONE));
		assertEquals("测试用户", text(details, R.id.activity_personal_username));
		type(details, R.id.activity_personal_username, "王五");
		type(details, R.id.activity_personal_idno, "420102199001011234");
		type(details, R.id.activity_personal_phone, "13698765432");
		tap(details, R.id.activity_personal_submit);
		waitFor("saved", details::isFinishing);
		// The saved phone now pre-fills a fresh login screen.
		assertEquals("13698765432", text(start(LoginActivity.class, new Intent(app(), LoginActivity.class)), R.id.edit_phone));
		// Pausing and resuming makes the personal tab show the new name.
		app.pause().resume();
		assertEquals("王五", text(main, R.id.personal_user_name));
		tap(main, R.id.fragment_personal_ll_personal);
		PersonalActivity again = next(main, PersonalActivity.class);
		// Opening the details again loads the saved values.
		waitFor("saved details", () -> text(again, R.id.activity_personal_idno).equals("420102199001011234"));
		assertEquals("王五", text(again, R.id.activity_personal_username));
	}
}
