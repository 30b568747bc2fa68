/*
 * Opens each entry of the personal tab and checks what it shows against the backend's data. It
 * covers coupon states and claiming one, news categories with paging and an article link, the help
 * and about web pages, feedback behind login, and sharing to a platform. Screens are reached
 * through CoreJobsTest's open and tab helpers. Rows are found by the text they show rather than by
 * position, so the checks do not depend on the order of the data.
 */
package com.pririren.bus;

import static com.pririren.bus.CoreJobsTest.open;
import static com.pririren.bus.CoreJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pririren.bus.ui.AllWebViewActivity;
import com.pririren.bus.ui.LoginActivity;
import com.pririren.bus.ui.MyCouponsActivity;
import com.pririren.bus.ui.NewsActivity;
import com.pririren.bus.ui.OpinionActivity;

import cn.sharesdk.onekeyshare.finger.FingerShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Entries of the personal page: coupons, news, help/about, feedback, share. */
public class PersonalPagesTest extends AppTest {

	static int rows(ListView list) {
		// Gives 0 while no adapter is set, so waitFor can poll before the reply arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The row of the list whose view shows the given text in the given view. */
	static View row(ListView list, int id, String shown) {
		// Builds each row fresh from the adapter so rows off screen are searched too. The first
		// row that matches wins, and no match fails the test with the missing text.
		for (int i = 0; i < rows(list); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shown.equals(text(v, id))) {
				return v;
			}
		}
		throw new AssertionError("no row " + shown);
	}

	static String url(AllWebViewActivity page) {
		// Reads the URL the WebView shadow recorded as loaded last, so no network is needed.
		return shadowOf((WebView) page.findViewById(R.id.activity_all_webview)).getLastLoadedUrl();
	}

	@Test
	public void myCouponsMarkedAndOneClaimed() {
		logIn(PHONE, PASSWORD);
		MyCouponsActivity c = open(startApp(), R.id.fragment_personal_ll_coupons, MyCouponsActivity.class);
		ListView list = c.findViewById(R.id.activity_coupon_list);
		waitFor("coupons", () -> rows(list) == 8);
		assertEquals(View.VISIBLE, row(list, R.id.coupon_name, "20元代金券").findViewById(R.id.coupon_stete).getVisibility());
		assertEquals(View.VISIBLE, row(list, R.id.coupon_name, "5元代金券").findViewById(R.id.coupon_timeout).getVisibility());
		View owned = row(list, R.id.coupon_name, "8.5折优惠券");
		// A coupon already owned has no claim button and shows the long-term validity text.
		assertEquals(View.GONE, owned.findViewById(R.id.get_coupons_btn).getVisibility());
		assertEquals("本优惠券长期有效", text(owned, R.id.coupon_time));

		View free = row(list, R.id.coupon_name, "新人15元券");
		assertTrue(text(free, R.id.coupon_time).endsWith("到期"));
		tap(free.findViewById(R.id.get_coupons_btn));
		waitForToast("优惠券领取成功!");
		// The row is built again so it reflects the adapter's data after the claim; the claim
		// button is gone.
		assertEquals(View.GONE, row(list, R.id.coupon_name, "新人15元券").findViewById(R.id.get_coupons_btn).getVisibility());
		tap(c, R.id.btn_back);
		assertTrue(c.isFinishing());
	}

	@Test
	public void newsCategoriesNextPageAndArticle() {
		NewsActivity n = open(startApp(), R.id.fragment_personal_ll_news, NewsActivity.class);
		ListView list = n.findViewById(R.id.activity_news_list);
		waitFor("notices", () -> rows(list) == 10);
		LineTest.drag(n.findViewById(R.id.activity_news_refresh_view), -2000);// to the end
		LineTest.drag(n.findViewById(R.id.activity_news_refresh_view), -300);// pull up: next page
		// 10 notices on the first page plus 2 more on the second.
		waitFor("second page", () -> rows(list) == 12);
		tap(n, R.id.activity_news_ad);
		// The ads category replaces the list with its own 2 rows.
		waitFor("ads", () -> rows(list) == 2);
		View ad = row(list, R.id.adapter_news_title, "北京周边游精选");
		list.performItemClick(ad, 0, 0);
		AllWebViewActivity article = next(n, AllWebViewActivity.class);
		assertEquals("http://bus.example/Info/Info/info?infoId=16", url(article));
		// Holding replies lets the activities request go out before the ads reply arrives; the
		// list must end up with the activities' 3 rows.
		BackendServer.holdReplies(true);
		tap(n, R.id.activity_news_ad);
		tap(n, R.id.activity_news_activity);// before the ads' reply: activities alone
		BackendServer.holdReplies(false);
		waitFor("activities", () -> rows(list) == 3);
		settle();
		assertEquals(3, rows(list));
	}

	@Test
	public void helpAndAboutPages() {
		MainActivity a = startApp();
		AllWebViewActivity help = open(a, R.id.fragment_personal_ll_help, AllWebViewActivity.class);
		assertEquals("帮助", text(help, R.id.tv_title));
		assertEquals("http://bus.example/Info/Info/help", url(help));
		tap(help, R.id.btn_back);
		assertTrue(help.isFinishing());
		AllWebViewActivity about = open(a, R.id.fragment_personal_ll_about, AllWebViewActivity.class);
		assertEquals("关于星途", text(about, R.id.tv_title));
		assertEquals("http://bus.example/Info/Info/about", url(about));
	}

	@Test
	public void feedbackNeedsLoginAndText() {
		// Without a session, feedback opens the login screen.
		open(startApp(), R.id.fragment_personal_ll_feedback, LoginActivity.class);
		logIn(PHONE, PASSWORD);
		OpinionActivity o = open(startApp(), R.id.fragment_personal_ll_feedback, OpinionActivity.class);
		// Whitespace only counts as empty.
		type(o, R.id.opinoin_content, "   ");
		tap(o, R.id.opinoin_submit);
		assertEquals("提交意见不允许为空", ShadowToast.getTextOfLatestToast());
		type(o, R.id.opinoin_content, "车站指引再清楚些");
		tap(o, R.id.opinoin_submit);
		waitForToast("提交成功");
		assertTrue(o.isFinishing());
	}

	@Test
	public void shareToPlatformToastsOutcome() {
		MainActivity a = startApp();
		tab(a, R.id.rbtn_personal);
		tap(a, R.id.fragment_personal_ll_share);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The Moments button closes the dialog and shares to WechatMoments. FingerShare reports
		// success for a known platform name, which the app shows as a toast.
		tap(d.findViewById(R.id.share_layout_wxcircle));
		assertFalse(d.isShowing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(WechatMoments.NAME, FingerShare.getLastShared()[0]);
	}
}
