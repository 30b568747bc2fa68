/*
 * Stands in for the app's backend server: the in-memory state (from seed.json, dates relative to today) and every call the
 * app makes. Replies: {"status":1,...} done, {"status":0,"msg":...} refused; an empty page leaves "list" out (but for an empty
 * first page of carpools, which answers an empty list). Paths are lower case.
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

final class Backend {
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String NO_END = "1970-01-01";
	private static final int PAGE = 10, PAY_MINUTES = 30;

	private final File seedFile;
	private final Random random = new Random();
	private JSONObject pages;
	private List<JSONObject> users, departures, orders, coupons, owned, carpools, news, sights, applies, feedbacks;
	private final Map<String, String> tokens = new HashMap<String, String>(), codes = new HashMap<String, String>();
	private final List<String> plain = new ArrayList<String>();// paths that got a token or password over plain http
	private final Object gate = new Object();
	private boolean held;// requests wait at the gate (a slow network) until it opens
	private int seq;

	Backend(File seedFile) {
		this.seedFile = seedFile;
		load();
	}

	// ---- seed ----

	private synchronized void load() {
		JSONObject seed;
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed " + seedFile.getAbsolutePath(), e);
		}
		LocalDate today = LocalDate.now();
		tokens.clear();
		codes.clear();
		plain.clear();
		hold(false);
		seq = 1000;
		pages = seed.getJSONObject("pages");
		users = list(seed, "users");
		departures = new ArrayList<JSONObject>();
		for (JSONObject line : list(seed, "lines")) {
			JSONArray days = line.getJSONArray("days"), times = line.getJSONArray("times");
			for (int d = days.getIntValue(0); d <= days.getIntValue(1); d++) {
				for (int t = 0; t < times.size(); t++) {
					JSONObject dep = (JSONObject) line.clone();
					dep.remove("days");
					dep.remove("times");
					dep.put("routeTimeId", String.valueOf(++seq));
					dep.put("startDate", today.plusDays(d).toString());
					dep.put("startTime", times.getString(t));
					dep.put("price", money(line.getDoubleValue("price")));
					dep.put("seatNum", line.getIntValue("seatNum"));
					departures.add(dep);
				}
			}
		}
		orders = new ArrayList<JSONObject>();
		for (JSONObject o : list(seed, "orders")) {
			String date = today.plusDays(o.getIntValue("day")).toString();
			JSONObject dep = find(departures, d -> d.getString("id").equals(o.getString("line")) && d.getString("startDate").equals(date)
					&& d.getString("startTime").equals(o.getString("time")));
			JSONObject order = newOrder(o.getString("orderNo"), o.getString("customerId"), dep, o.getIntValue("num"), o.getString("about"),
					LocalDateTime.now().plusMinutes(o.getIntValue("addMinutes")));
			order.put("state", o.getString("state"));
			order.put("payType", o.getString("payType"));
			if (!"0".equals(o.getString("state"))) {
				order.put("payTime", LocalDateTime.now().plusMinutes(o.getIntValue("addMinutes") + 5).format(STAMP));
			}
			orders.add(order);
		}
		coupons = list(seed, "coupons");
		for (JSONObject c : coupons) {
			c.put("addTime", today.plusDays(c.getIntValue("addDay")).toString());
			c.put("cancleTime", c.containsKey("endDay") ? today.plusDays(c.getIntValue("endDay")).toString() : NO_END);
			c.remove("addDay");
			c.remove("endDay");
		}
		owned = list(seed, "owned");
		carpools = list(seed, "carpools");
		for (JSONObject c : carpools) {
			c.put("startTime", today.plusDays(c.getIntValue("day")) + " " + c.getString("time"));
			c.put("addTime", LocalDateTime.now().minusHours(c.getIntValue("hoursAgo")).format(STAMP));
			c.put("updateTime", c.getString("addTime"));
			c.put("headImg", "http://bus.example/Public/head/" + c.getString("customerId") + ".png");
			c.remove("day");
			c.remove("time");
			c.remove("hoursAgo");
		}
		news = list(seed, "news");
		for (JSONObject n : news) {
			n.put("addTime", today.plusDays(n.getIntValue("day")).toString());
			n.remove("day");
		}
		sights = list(seed, "sights");
		for (JSONObject s : sights) {
			s.put("img", "http://bus.example/Public/scenery/" + s.getString("id") + ".png");
		}
		applies = new ArrayList<JSONObject>();
		feedbacks = new ArrayList<JSONObject>();
	}

	private static List<JSONObject> list(JSONObject seed, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; a != null && i < a.size(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	/** Commands of BackendServer's static methods: reset, sms PHONE, move ID LNG LAT, paid ORDERNO PAYTYPE. */
	synchronized String command(String cmd) {
		String[] a = cmd.split(" ");
		switch (a[0]) {
		case "reset":
			load();
			return "1";
		case "sms":
			return codes.get(a[1]);
		case "hold":
			hold(a[1].equals("1"));
			return "1";
		case "plain":
			if (a.length > 1) {
				plain.add(a[1]);
			}
			return String.join(" ", plain);
		case "move": {
			JSONObject c = find(carpools, x -> x.getString("id").equals(a[1]));
			if (c == null) {
				return "0";
			}
			c.put("longitude", Double.parseDouble(a[2]));
			c.put("latitude", Double.parseDouble(a[3]));
			return "1";
		}
		case "paid": {
			JSONObject o = find(orders, x -> x.getString("orderNo").equals(a[1]));
			if (o == null || !"0".equals(o.getString("state"))) {
				return "0";
			}
			o.put("state", "1");
			o.put("payType", a.length > 2 ? a[2] : "1");
			o.put("payTime", LocalDateTime.now().format(STAMP));
			return "1";
		}
		default:
			return null;
		}
	}

	private void hold(boolean on) {
		synchronized (gate) {
			held = on;
			gate.notifyAll();
		}
	}

	/** Returns when requests may be answered. */
	void pass() throws InterruptedException {
		synchronized (gate) {
			while (held) {
				gate.wait();
			}
		}
	}

	// ---- helpers ----

	private static <T> T find(List<T> in, Predicate<T> p) {
		for (T x : in) {
			if (p.test(x)) {
				return x;
			}
		}
		return null;
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	private static JSONObject ok(String msg) {
		JSONObject r = new JSONObject();
		r.put("status", 1);
		r.put("msg", msg);
		return r;
	}

	private static JSONObject refused(int status, String msg) {
		JSONObject r = new JSONObject();
		r.put("status", status);
		r.put("msg", msg);
		return r;
	}

	private static String p(Map<String, String> params, String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** A city as typed or picked ("武汉" or "武汉市"); an empty query matches every city. */
	private static boolean sameCity(String query, String city) {
		String q = query.endsWith("市") ? query.substring(0, query.length() - 1) : query;
		String c = city == null ? "" : city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
		return q.isEmpty() || q.equals(c);
	}

	/** Page {@code page} (from 1) of {@code rows}, 10 a page; an empty page answers status 1 without "list". */
	private static JSONObject paged(List<JSONObject> rows, Map<String, String> params) {
		int page = Math.max(1, num(p(params, "page"), 1));
		int from = (page - 1) * PAGE;
		if (from >= rows.size()) {
			return ok("暂无数据");
		}
		JSONObject r = ok("");
		r.put("list", new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE)))));
		return r;
	}

	private JSONObject user(String key, String value) {
		return find(users, u -> value.equals(u.getString(key)));
	}

	/** The session's user: customerId and token (new at each login) must belong together. */
	private JSONObject session(Map<String, String> params) {
		String id = p(params, "customerId"), token = p(params, "token");
		return !id.isEmpty() && token.equals(tokens.get(id)) ? user("customerId", id) : null;
	}

	private static final JSONObject NO_SESSION = refused(0, "登录已失效，请重新登录");

	private JSONObject newOrder(String orderNo, String customerId, JSONObject dep, int num, String about, LocalDateTime added) {
		double price = dep.getDoubleValue("price");
		JSONObject o = new JSONObject();
		o.put("orderNo", orderNo);
		o.put("customerId", customerId);
		o.put("routeId", dep.getString("id"));
		o.put("routeTimeId", dep.getString("routeTimeId"));
		for (String k : new String[] { "from", "to", "startWhere", "endWhere", "telephone", "busId", "busNum", "startLongitude",
				"startLatitude", "endLongitude", "endLatitude" }) {
			o.put(k, dep.get(k));
		}
		o.put("busType", dep.getString("type"));
		o.put("startTime", dep.getString("startDate") + " " + dep.getString("startTime"));
		o.put("num", String.valueOf(num));
		o.put("price", money(price * num)); // the amount to pay, as OrderAdapter hands it on
		o.put("orderMoney", money(price * num));
		o.put("payMoney", money(price * num));
		o.put("couponMoney", money(0));
		o.put("about", about == null ? "" : about);
		o.put("state", "0");
		o.put("payType", "");
		o.put("payTime", "");
		o.put("addTime", added.format(STAMP));
		dep.put("seatNum", dep.getIntValue("seatNum") - num);
		return o;
	}

	private static boolean expired(JSONObject coupon) {
		String end = coupon.getString("cancleTime");
		return !NO_END.equals(end) && LocalDate.parse(end).isBefore(LocalDate.now());
	}

	private JSONObject ownership(String customerId, String couponId) {
		return find(owned, x -> x.getString("customerId").equals(customerId) && x.getString("couponId").equals(couponId));
	}

	/** A coupon as the user sees it: own 0/1, state 0 unused, 1 used, 2 expired. */
	private JSONObject couponView(JSONObject c, String customerId) {
		JSONObject v = (JSONObject) c.clone();
		v.remove("minAmount");
		JSONObject mine = ownership(customerId, c.getString("id"));
		v.put("own", mine == null ? "0" : "1");
		v.put("state", mine != null && mine.getBooleanValue("used") ? "1" : expired(c) ? "2" : "0");
		return v;
	}

	// ---- the calls ----

	/** JSON calls; null for an unknown path. */
	synchronized JSONObject api(String path, Map<String, String> params) {
		switch (path) {
		case "/customer/customer/customerlogin":
			return login(params);
		case "/customer/route/routelist":
			return routeList(params);
		case "/customer/order/pay":
			return pay(params);
		case "/customer/order/orderlist":
			return orderList(params);
		case "/customer/order/payagain":
			return payAgain(params);
		case "/customer/payreturn/payreturn":
			return payReturn(params);
		case "/coupons/coupons/coupons":
			return couponsForPay(params);
		case "/coupons/coupons/couponslist":
			return couponsList(params);
		case "/coupons/coupons/getcoupons":
			return getCoupon(params);
		case "/customer/customercarpoolinginfo/carpoolinglist":
			return carpoolList(params);
		case "/customer/customercarpoolinginfoedit/editcarpoolinginfo":
			return editCarpool(params);
		case "/customer/customercarpoolinginfoedit/carpoolinginfo":
			return myCarpool(params);
		case "/customer/location/returnlocation":
			return location(params);
		case "/customer/apply/editapply":
			return apply(params);
		case "/customer/customeredit/editpassword":
			return editPassword(params);
		case "/customer/customeredit/customerinfo":
			return customerInfo(params);
		case "/customer/customeredit/editcustomerinfo":
			return editCustomerInfo(params);
		case "/customer/customer/sendcode":
			return sendCode(params);
		case "/customer/customer/register":
			return register(params);
		case "/customer/customer/forgetpassword":
			return forgetPassword(params);
		case "/info/info/infolist":
			return infoList(params);
		case "/info/info/editfeedback":
			return feedback(params);
		case "/scenery/scenery/scenerylist":
			return sceneryList(params);
		default:
			return null;
		}
	}

	private JSONObject login(Map<String, String> params) {
		JSONObject u = user("telephone", p(params, "name"));
		if (u == null) {
			return refused(0, "该手机号未注册");
		}
		if (!u.getString("password").equalsIgnoreCase(p(params, "password"))) {
			return refused(0, "密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(u.getString("customerId"), token);
		JSONObject list = new JSONObject();
		for (String k : new String[] { "customerId", "customerName", "img", "level", "rule", "locationTime" }) {
			list.put(k, u.get(k));
		}
		list.put("token", token);
		JSONObject r = ok("登录成功");
		r.put("list", list);
		JSONObject mine = find(carpools, c -> c.getString("customerId").equals(u.getString("customerId")));
		r.put("carpoolingId", mine == null ? "" : mine.getString("id"));
		return r;
	}

	private JSONObject routeList(Map<String, String> params) {
		String from = p(params, "from"), to = p(params, "to"), date = p(params, "startTime");
		int type = num(p(params, "type"), 0);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject d : departures) {
			if (sameCity(from, d.getString("from")) && sameCity(to, d.getString("to")) && (date.isEmpty() || date.equals(d.getString("startDate")))
					&& (type != 1 && type != 2 || type == d.getIntValue("type"))) {
				rows.add(d);
			}
		}
		rows.sort(Comparator.comparing((JSONObject d) -> d.getString("startDate") + d.getString("startTime")));
		return paged(rows, params);
	}

	private JSONObject pay(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		JSONObject dep = find(departures, d -> d.getString("routeTimeId").equals(p(params, "routeTimeId")));
		if (dep == null || !p(params, "routeId").isEmpty() && !p(params, "routeId").equals(dep.getString("id"))) {
			return refused(0, "该班次不存在");
		}
		int n = num(p(params, "num"), 0), left = dep.getIntValue("seatNum");
		if (n < 1) {
			return refused(0, "购票数量不正确");
		}
		if (n > left) {
			return refused(0, "余票不足，仅剩" + left + "张");
		}
		String orderNo = "ML" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss")) + (++seq);
		JSONObject o = newOrder(orderNo, u.getString("customerId"), dep, n, p(params, "about"), LocalDateTime.now());
		orders.add(o);
		JSONObject list = new JSONObject();
		for (String k : new String[] { "orderNo", "orderMoney", "payMoney", "num", "about" }) {
			list.put(k, o.get(k));
		}
		JSONObject r = ok("下单成功");
		r.put("list", list);
		return r;
	}

	private JSONObject orderList(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		String from = p(params, "from"), to = p(params, "to");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getString("customerId").equals(u.getString("customerId")) && sameCity(from, o.getString("from"))
					&& sameCity(to, o.getString("to"))) {
				rows.add(o);
			}
		}
		rows.sort(Comparator.comparing((JSONObject o) -> o.getString("addTime")).reversed());
		return paged(rows, params);
	}

	private JSONObject myOrder(JSONObject u, Map<String, String> params) {
		return find(orders, o -> o.getString("orderNo").equals(p(params, "orderNo")) && o.getString("customerId").equals(u.getString("customerId")));
	}

	private JSONObject payAgain(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		JSONObject o = myOrder(u, params);
		if (o == null) {
			return refused(7, "订单不存在");
		}
		if (!"0".equals(o.getString("state"))) {
			return refused(7, "订单状态已改变，无法支付");
		}
		if (LocalDateTime.parse(o.getString("addTime"), STAMP).plusMinutes(PAY_MINUTES).isBefore(LocalDateTime.now())) {
			return refused(7, "订单支付已过期");
		}
		return ok("订单可支付");
	}

	private JSONObject payReturn(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		JSONObject o = myOrder(u, params);
		if (o == null) {
			return refused(0, "订单不存在");
		}
		if (!"1".equals(o.getString("state"))) {
			return refused(0, "只有已付款的订单可以申请退款");
		}
		o.put("state", "3");
		return ok("退款申请已提交");
	}

	private JSONObject couponsForPay(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		double amount;
		try {
			amount = Double.parseDouble(p(params, "payAmount"));
		} catch (Exception e) {
			return refused(0, "支付金额不正确");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : coupons) {
			JSONObject v = couponView(c, u.getString("customerId"));
			if ("1".equals(v.getString("own")) && "0".equals(v.getString("state")) && amount >= c.getDoubleValue("minAmount")) {
				rows.add(v);
			}
		}
		return paged(rows, params);
	}

	private JSONObject couponsList(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : coupons) {
			rows.add(couponView(c, u.getString("customerId")));
		}
		return paged(rows, params);
	}

	private JSONObject getCoupon(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		JSONObject c = find(coupons, x -> x.getString("id").equals(p(params, "couponsId")));
		if (c == null) {
			return refused(0, "优惠券不存在");
		}
		if (ownership(u.getString("customerId"), c.getString("id")) != null) {
			return refused(0, "您已领取过该优惠券");
		}
		if (expired(c)) {
			return refused(0, "优惠券已过期");
		}
		JSONObject mine = new JSONObject();
		mine.put("customerId", u.getString("customerId"));
		mine.put("couponId", c.getString("id"));
		mine.put("used", false);
		owned.add(mine);
		return ok("领取成功");
	}

	private JSONObject carpoolList(Map<String, String> params) {
		String from = p(params, "from"), to = p(params, "to");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : carpools) {
			if (sameCity(from, c.getString("from")) && sameCity(to, c.getString("to"))) {
				JSONObject v = (JSONObject) c.clone();
				v.remove("longitude");
				v.remove("latitude");
				rows.add(v);
			}
		}
		rows.sort(Comparator.comparing((JSONObject c) -> c.getString("updateTime")).reversed());
		JSONObject r = paged(rows, params);
		// a first page that matches nothing answers an empty list, so the app replaces its rows
		if (rows.isEmpty() && num(p(params, "page"), 1) <= 1) {
			r.put("list", new JSONArray());
		}
		return r;
	}

	private static final String[] CARPOOL_FIELDS = { "type", "from", "to", "startTime", "telephone", "carType", "price", "seatNum", "about" };

	private JSONObject editCarpool(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		String type = p(params, "type");
		if (!type.equals("1") && !type.equals("2")) {
			return refused(0, "请选择车主或乘客");
		}
		for (String k : new String[] { "from", "to", "startTime", "telephone", "price", "seatNum" }) {
			if (p(params, k).isEmpty()) {
				return refused(0, "请填写完整的拼车信息");
			}
		}
		String id = p(params, "id"), cid = u.getString("customerId");
		JSONObject mine = find(carpools, c -> c.getString("customerId").equals(cid));
		if (!id.isEmpty() && !id.equals("0") && (mine == null || !mine.getString("id").equals(id))) {
			return refused(0, "只能修改自己发布的拼车信息");
		}
		String now = LocalDateTime.now().format(STAMP);
		if (mine == null) {
			mine = new JSONObject();
			mine.put("id", String.valueOf(++seq));
			mine.put("customerId", cid);
			mine.put("addTime", now);
			mine.put("headImg", u.getString("img"));
			carpools.add(mine);
		}
		for (String k : CARPOOL_FIELDS) {
			mine.put(k, p(params, k));
		}
		mine.put("name", u.getString("customerName"));
		mine.put("updateTime", now);
		JSONObject r = ok("发布成功");
		r.put("carpoolingId", mine.getString("id"));
		return r;
	}

	private JSONObject myCarpool(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		JSONObject mine = find(carpools, c -> c.getString("customerId").equals(u.getString("customerId")));
		if (mine == null) {
			return ok("您还没有发布拼车信息");
		}
		JSONObject list = new JSONObject();
		list.put("id", mine.getString("id"));
		for (String k : CARPOOL_FIELDS) {
			list.put(k, mine.get(k));
		}
		JSONObject r = ok("");
		r.put("list", list);
		return r;
	}

	private JSONObject location(Map<String, String> params) {
		JSONObject c = find(carpools, x -> x.getString("id").equals(p(params, "carpoolingId")));
		if (c == null) {
			return refused(0, "拼车信息不存在");
		}
		if (!c.containsKey("longitude") || !c.containsKey("latitude")) {
			return refused(0, "暂无车辆位置");
		}
		JSONObject r = ok("");
		r.put("longitude", c.getDoubleValue("longitude"));
		r.put("latitude", c.getDoubleValue("latitude"));
		return r;
	}

	private JSONObject apply(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		JSONObject a = new JSONObject();
		for (String k : new String[] { "from", "to", "startTime", "name", "telephone" }) {
			if (p(params, k).isEmpty()) {
				return refused(0, "请填写完整的申请信息");
			}
			a.put(k, p(params, k));
		}
		a.put("customerId", u.getString("customerId"));
		a.put("addTime", LocalDateTime.now().format(STAMP));
		applies.add(a);
		return ok("申请已提交，线路" + a.getString("from") + "-" + a.getString("to") + "开通后将通知您");
	}

	private JSONObject editPassword(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		if (!u.getString("password").equalsIgnoreCase(p(params, "oldpassword"))) {
			return refused(0, "原密码错误");
		}
		String pwd = p(params, "password");
		if (pwd.isEmpty() || !pwd.equals(p(params, "repassword"))) {
			return refused(0, "两次输入的新密码不一致");
		}
		u.put("password", pwd);
		return ok("密码修改成功");
	}

	private JSONObject customerInfo(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		JSONObject list = new JSONObject();
		for (String k : new String[] { "customerName", "idNo", "telephone" }) {
			list.put(k, u.getString(k));
		}
		JSONObject r = ok("");
		r.put("list", list);
		return r;
	}

	private JSONObject editCustomerInfo(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		String name = p(params, "customerName"), phone = p(params, "telephone");
		if (name.isEmpty() || phone.isEmpty()) {
			return refused(0, "姓名和电话不能为空");
		}
		JSONObject other = user("telephone", phone);
		if (other != null && other != u) {
			return refused(0, "该手机号已被使用");
		}
		u.put("customerName", name);
		u.put("idNo", p(params, "idNo"));
		u.put("telephone", phone);
		return ok("修改成功");
	}

	private JSONObject sendCode(Map<String, String> params) {
		String phone = p(params, "telephone"), type = p(params, "type");
		if (!phone.matches("1\\d{10}")) {
			return refused(0, "请输入正确的手机号");
		}
		if (type.equals("1") && user("telephone", phone) != null) {
			return refused(0, "该手机号已注册");
		}
		if (type.equals("2") && user("telephone", phone) == null) {
			return refused(0, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		// The code is printed to standard output and never sent as a text message; tests read it
		// back from the codes map through the sms command.
		System.out.println("SMS code for " + phone + ": " + code);
		return ok("验证码已发送");
	}

	/** Checks and uses up the code sent to this phone. */
	private boolean codeOk(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private JSONObject register(Map<String, String> params) {
		String phone = p(params, "telephone"), pwd = p(params, "password");
		if (user("telephone", phone) != null) {
			return refused(0, "该手机号已注册");
		}
		if (pwd.isEmpty() || p(params, "customerName").isEmpty()) {
			return refused(0, "请填写完整的注册信息");
		}
		if (!codeOk(phone, p(params, "code"))) {
			return refused(0, "验证码错误");
		}
		JSONObject u = new JSONObject();
		u.put("customerId", String.valueOf(++seq));
		u.put("telephone", phone);
		u.put("customerName", p(params, "customerName"));
		u.put("password", pwd);
		u.put("idNo", "");
		u.put("img", "http://bus.example/Public/head/" + u.getString("customerId") + ".png");
		u.put("level", "1");
		u.put("rule", "0");
		u.put("locationTime", 3);
		users.add(u);
		return ok("注册成功");
	}

	private JSONObject forgetPassword(Map<String, String> params) {
		String phone = p(params, "telephone"), pwd = p(params, "password");
		JSONObject u = user("telephone", phone);
		if (u == null) {
			return refused(0, "该手机号未注册");
		}
		if (pwd.isEmpty()) {
			return refused(0, "请输入新密码");
		}
		if (!codeOk(phone, p(params, "code"))) {
			return refused(0, "验证码错误");
		}
		u.put("password", pwd);
		return ok("密码重置成功");
	}

	private JSONObject infoList(Map<String, String> params) {
		String type = p(params, "type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject n : news) {
			if (type.isEmpty() || type.equals(n.getString("type"))) {
				JSONObject v = (JSONObject) n.clone();
				v.remove("content");
				rows.add(v);
			}
		}
		rows.sort(Comparator.comparing((JSONObject n) -> n.getString("addTime")).reversed());
		return paged(rows, params);
	}

	private JSONObject feedback(Map<String, String> params) {
		JSONObject u = session(params);
		if (u == null) {
			return NO_SESSION;
		}
		if (p(params, "feedback").isEmpty()) {
			return refused(0, "反馈内容不能为空");
		}
		JSONObject f = new JSONObject();
		f.put("customerId", u.getString("customerId"));
		f.put("feedback", p(params, "feedback"));
		f.put("addTime", LocalDateTime.now().format(STAMP));
		feedbacks.add(f);
		return ok("感谢您的反馈");
	}

	private JSONObject sceneryList(Map<String, String> params) {
		String city = p(params, "city");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : sights) {
			if (sameCity(city, s.getString("city"))) {
				JSONObject v = new JSONObject();
				for (String k : new String[] { "id", "title", "about", "address", "img" }) {
					v.put(k, s.get(k));
				}
				rows.add(v);
			}
		}
		return paged(rows, params);
	}

	// ---- GET pages ----

	/** HTML pages the web view opens; null when the path is not a page. */
	synchronized String page(String path, Map<String, String> params) {
		switch (path) {
		case "/":
		case "/share/share/index":
			return html(pages.getString("name"), esc(pages.getString("home")));
		case "/info/info/help":
			return html("帮助", esc(pages.getString("help")));
		case "/info/info/about":
			return html("关于", esc(pages.getString("about")));
		case "/info/info/info": {
			JSONObject n = find(news, x -> x.getString("id").equals(p(params, "infoId")));
			return n == null ? html("资讯", "该资讯不存在") : html(n.getString("title"), n.getString("addTime") + "</p><p>" + esc(n.getString("content")));
		}
		case "/scenery/scenery/sceneryinfo": {
			JSONObject s = find(sights, x -> x.getString("id").equals(p(params, "sceneryId")));
			return s == null ? html("景点", "该景点不存在")
					: html(s.getString("title"), esc(s.getString("address")) + "</p><p>" + esc(s.getString("about")) + "</p><p>" + esc(s.getString("content")));
		}
		default:
			return null;
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1><p>" + body + "</p></body></html>";
	}
}
