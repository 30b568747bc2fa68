// Stand-in for the Baidu navigation device (com.baidu.navisdk.adapter.BaiduNaviManager).
// init reports start and success (no key is made or checked); launchNavigator "plans" a straight route
// between the nodes and tells the RoutePlanListener; getGuideView gives the guidance screen's view for it.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {
	private static final BaiduNaviManager instance = new BaiduNaviManager();

	private List<BNRoutePlanNode> route = new ArrayList<BNRoutePlanNode>();

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	public interface TTSPlayStateListener {
		void playEnd();

		void playStart();
	}

	public void init(Activity activity, String sdcardPath, String appFolderName, NaviInitListener listener,
			BNOuterTTSPlayerCallback ttsCallback, Handler ttsHandler, TTSPlayStateListener ttsStateListener) {
		// Reports success at once on the calling thread and never calls onAuthResult or
		// initFailed, whereas the SDK initialises in the background and reports its key check
		// through onAuthResult.
		listener.initStart();
		listener.initSuccess();
	}

	/** Plans from the first node to the last; fails when a node lacks usable coordinates. */
	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean gpsNav,
			RoutePlanListener listener) {
		boolean usable = nodes != null && nodes.size() >= 2;
		for (int i = 0; usable && i < nodes.size(); i++) {
			usable = nodes.get(i) != null && nodes.get(i).isUsable();
		}
		if (!usable) {
			listener.onRoutePlanFailed();
			return false;
		}
		// No road route is computed: the nodes are kept as given and onJumpToNavigator runs before
		// this method returns, where the SDK plans the route and answers later.
		route = new ArrayList<BNRoutePlanNode>(nodes);
		listener.onJumpToNavigator();
		return true;
	}

	/** The guidance view for the last planned route: a plain text of its points. */
	public View getGuideView(Context context) {
		StringBuilder text = new StringBuilder("导航: ");
		for (int i = 0; i < route.size(); i++) {
			text.append(i == 0 ? "" : " -> ").append(route.get(i));
		}
		TextView view = new TextView(context);
		view.setText(text);
		return view;
	}
}
