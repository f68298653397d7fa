/*
 * Answers the app's backend calls from an in-memory copy of the seed file. start parses the seed
 * into Seed, and prepare fills in each order's number, place, car text, arrival window and
 * progress records. handle then passes every request, under one lock on the server, to route,
 * whose methods read or change those lists and return maps that Gson writes as JSON. A path route
 * does not know gets a 404 with plain text, and any exception gives a 500 carrying the exception's
 * text.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (the .svc services under Configs.url), which cannot be had here:
 * a small HTTP server on the JDK's com.sun.net.httpserver over the seed data in
 * stubs/backend/seed.json. Every start reads the seed afresh and keeps all changes in memory; each
 * answer is computed from the data and the request. It also serves the photos (/img/name, a
 * generated solid colour square, or the bytes an order upload brought), the update package
 * (/app/name) and the map keyword search (/telematics/v3/point), which the app reaches through the
 * JVM's http.proxyHost/http.proxyPort setting, so that request line carries the full URL.
 */
public class BackendServer {
	/** Nulls are written out, so the app's isNull checks see the optional keys an order lacks. */
	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	static final String[] TYPES = { "", "事故", "故障", "保养", "救援" };
	static final String[] STATES = { "新订单", "已接单", "已派车", "已取车", "已进厂", "维修中", "已出厂", "待确认", "已完成",
			null, null, null, null, "已取消" };

	static class Seed {
		List<User> users;
		List<Store> stores;
		List<Car> cars;
		List<Vmt> vmts;
		List<Place> places;
		List<Order> orders;
		Version version;
	}

	static class User {
		int id, store;
		String mobile, password, name, sex, num;
	}

	static class Store {
		int id, cid;
		String name, address, settle;
		double lng, lat;
	}

	static class Car {
		int id, cu;
		String plate, model;
	}

	/** A technician of the store, shown as the order's vmtToInfo. */
	static class Vmt {
		int id;
		String name, phone, photo, plate;
	}

	static class Place {
		String name, city, district, address, type;
		double lng, lat;
	}

	static class Version {
		String name, file;
	}

	/**
	 * An order. Seed keys: cu user, car, type 1..4, st state, vmt technician (0 none), way rescue
	 * way (0 none), mil mileage, t order time, rt reservation time, addr/lng/lat place (the store
	 * when absent), man/phone contact, report, cno customer order number, upkeep kind, arrive
	 * ("yyyy-MM-dd HH:mm--HH:mm") or arr (minutes after the server's start), guide/rc/rp rescue
	 * texts, rf rescue fee, img/mimg photo names, ui/mi upkeep and repair items [name, price,
	 * lump 1/0], ai parts [name, price, count, lump], tv handover records [type, mileage, oil,
	 * person], ck check items [name, 1 normal / 2 not, text], recs progress [time, text] (made
	 * from the state when absent, after the submit record from the reservation time on).
	 */
	static class Order {
		int id, cu, car, type, st, vmt, way, mil, arr, reworked;
		String num, t, rt, addr, text, man, phone, report, cno, upkeep, arrive, guide, rc, rp, feeText, carinfo,
				okTime, cancelReason, cancelPerson, reworkDate, reworkReason;
		double lng, lat, rf;
		boolean eval;
		List<String> img, mimg;
		List<List<Object>> ui, mi, ai, tv, ck;
		List<String[]> recs, rates;
	}

	private HttpServer server;
	private Seed data;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Set<String> photos = new HashSet<String>();

	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
		b.data = GSON.fromJson(seed, Seed.class);
		b.prepare();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.server.createContext("/", b::handle);
		b.server.start();
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening on http://localhost:" + b.getPort() + "/");
	}

	/** Fills what the seed leaves to be worked out: numbers, places, car texts, arrival, progress. */
	private void prepare() {
		long now = System.currentTimeMillis();
		for (Order o : data.orders) {
			Store s = store(user(o.cu).store);
			Car c = car(o.car);
			if (o.num == null)
				o.num = number(o);
			if (o.addr == null) {
				o.addr = s.name;
				o.lng = s.lng;
				o.lat = s.lat;
			}
			if (o.carinfo == null)
				o.carinfo = c.plate + " " + c.model;
			if (o.arr != 0)
				o.arrive = arrival(new Date(now + o.arr * 60000L));
			if (o.recs == null) {
				o.recs = new ArrayList<String[]>();
				long time = Math.max(parse(o.t).getTime(), parse(o.rt).getTime());
				o.recs.add(new String[] { o.t, "提交订单" });
				for (int i = o.st == 13 ? 13 : 1; i <= o.st; i++)
					o.recs.add(new String[] { format(new Date(time += 3600000L)), STATES[i] });
			}
			if (o.st == 8 && o.okTime == null)
				o.okTime = o.recs.get(o.recs.size() - 1)[0];
			if (o.img != null)
				photos.addAll(o.img);
			if (o.mimg != null)
				photos.addAll(o.mimg);
		}
		for (Vmt v : data.vmts)
			photos.add(v.photo);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			synchronized (this) {
				if (path.startsWith("/img/")) {
					out = image(path.substring(5));
					type = out != null && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
				} else if (path.startsWith("/app/") && path.substring(5).equals(data.version.file)) {
					// The reply body is a short UTF-8 text sent under the Android package content
					// type, not an installable package.
					out = ("stand-in update package " + data.version.name).getBytes(StandardCharsets.UTF_8);
					type = "application/vnd.android.package-archive";
				} else {
					int svc = path.indexOf(".svc/");
					Object reply = route(svc < 0 ? path : path.substring(path.lastIndexOf('/', svc) + 1), q, body, base);
					out = reply == null ? null : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
				}
			}
			if (out == null) {
				code = 404;
				out = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Object route(String key, Map<String, String> q, String body, String base) {
		switch (key) {
		case "CustomerUserServiceApp.svc/Login":
			return login(q.get("moblie"), q.get("password"));
		case "CustomerUserServiceApp.svc/UpdatePassWord":
			return updatePassword(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("user"));
		case "AppVersionServiceApp.svc/GetAppVersion":
			return map("IsNeedUpdate", older(q.get("version"), data.version.name), "AppPath",
					base + "app/" + data.version.file);
		case "OrderServiceApp.svc/OrderMoney":
			return orderMoney(Integer.parseInt(q.get("CU_ID")));
		case "CustomerUserServiceApp.svc/OrderUnfinishedCount":
			return unfinished(Integer.parseInt(q.get("Cu_ID")));
		case "CustomerUserServiceApp.svc/SelCustomerStore": {
			Store s = store(user(Integer.parseInt(q.get("Cu_ID"))).store);
			return map("Cs_Name", s.name, "CS_Lng", s.lng, "CS_Lat", s.lat);
		}
		case "CustomerVehcServiceApp.svc/GetCustomerVehc":
			return cars(Integer.parseInt(q.get("cu_id")), q.getOrDefault("queryValue", ""));
		case "OrderServiceApp.svc/GetUserOrder":
			return orders(q, false);
		case "OrderServiceApp.svc/GetHistoryOrder":
			return orders(q, true);
		case "OrderServiceApp.svc/Order_Audit": {
			Order o = order(Integer.parseInt(q.get("id")));
			return o == null ? answer(1, "订单不存在") : detail(o, base);
		}
		case "OrderServiceApp.svc/UserOK":
			return confirm(model(body));
		case "OrderServiceApp.svc/CancellOrder":
			return cancel(model(body));
		case "OrderServiceApp.svc/UserBack":
			return rework(model(body));
		case "OrderEvaluateInfoServiceApp.svc/insert":
			return evaluate(JsonParser.parseString(model(body).get("jsonstr").getAsString()).getAsJsonArray());
		case "OrderServiceApp.svc/GetUpkeepAndMaintainRecord":
			return records(q);
		case "OrderOperateRecordServiceApp.svc/GetOrderOperateRecordByOrderId":
			return progress(Integer.parseInt(q.get("orderId")));
		case "OrderInspProjectServiceApp.svc/List":
			return checkItems(Integer.parseInt(q.get("oid")));
		case "OrderServiceApp.svc/AddOrder":
			return addOrder(model(body));
		case "/telematics/v3/point":
			return points(q.getOrDefault("keyWord", ""), q.getOrDefault("cityName", ""),
					Integer.parseInt(q.getOrDefault("number", "10")));
		default:
			return null;
		}
	}

	// ---- users ----

	private Object login(String mobile, String password) {
		for (User u : data.users)
			if (u.mobile.equals(mobile)) {
				if (!u.password.equals(password))
					return map("code", 0, "message", "密码错误");
				Store s = store(u.store);
				return map("code", 1, "message", "登录成功", "id", u.id, "sex", u.sex, "moblie", u.mobile, "name", u.name,
						"csName", s.name, "num", u.num, "csAddress", s.address, "cs_Lng", s.lng, "cs_Lat", s.lat);
			}
		return map("code", 2, "message", "该账号不存在");
	}

	private Object updatePassword(JsonObject m) {
		User u = user(m.get("Id").getAsInt());
		if (u == null)
			return answer(1, "用户不存在");
		if (!u.password.equals(m.get("oldpassword").getAsString()))
			return answer(1, "旧密码不正确");
		u.password = m.get("newpassword").getAsString();
		return answer(0, "密码修改成功");
	}

	/** True when the version asked about is older than the given one, compared part by part. */
	static boolean older(String asked, String current) {
		String[] a = asked.split("\\."), c = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, c.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < c.length ? Integer.parseInt(c[i]) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	private Object cars(int cu, String value) {
		List<Object> rows = new ArrayList<Object>();
		for (Car c : data.cars) {
			String info = c.plate + " " + c.model;
			if (c.cu == cu && info.contains(value))
				rows.add(map("id", c.id, "carinfo", info));
		}
		return rows;
	}

	// ---- orders ----

	private Object orderMoney(int cu) {
		List<Object> rows = new ArrayList<Object>();
		for (int type = 1; type <= 4; type++) {
			double sum = 0;
			for (Order o : data.orders)
				if (o.cu == cu && o.type == type && o.st == 8)
					sum += fees(o)[2];
			rows.add(map("id", type, "O_TotalFee", money(sum)));
		}
		return rows;
	}

	private Object unfinished(int cu) {
		int n = 0;
		for (Order o : data.orders)
			if (o.cu == cu && o.st != 8 && o.st != 13)
				n++;
		return answer(0, String.valueOf(n));
	}

	/** The current (history false) or finished and cancelled (true) orders, newest first. */
	private Object orders(Map<String, String> q, boolean history) {
		int cu = Integer.parseInt(q.get("CU_ID"));
		Date from = parse(q.get("startTime")), to = parse(q.get("endTime"));
		String plate = q.getOrDefault("vehcNo", "");
		List<Order> found = new ArrayList<Order>();
		for (int i = data.orders.size() - 1; i >= 0; i--) {
			Order o = data.orders.get(i);
			Date time = parse(o.rt);
			if (o.cu == cu && (o.st == 8 || o.st == 13) == history && car(o.car).plate.contains(plate)
					&& (from == null || time != null && !time.before(from))
					&& (to == null || time != null && !time.after(to)))
				found.add(o);
		}
		return page(found, q, this::row);
	}

	private Map<String, Object> row(Order o) {
		User u = user(o.cu);
		Store s = store(u.store);
		return map("OrderId", o.id, "Orderstatus", o.st, "Order_type", o.type, "Cid", s.cid, "Csid", s.id, "Cvid", o.car,
				"Cuid", o.cu, "Ordertype", TYPES[o.type], "Ordernum", o.num, "Ordertime", o.t, "OrderAddress", o.addr,
				"OrderstatusText", STATES[o.st], "OrderText", o.text, "Cuname", u.name, "CuPhone", u.mobile, "CarNum",
				car(o.car).plate, "CarInfo", o.carinfo, "VehcMileage", o.mil, "ReservationTime", o.rt, "O_IsCancelled",
				String.valueOf(o.st == 13), "money", money(fees(o)[2]), "is_evaluate", o.eval, "VmtArriveTime", o.arrive,
				"O_Linkman", o.man, "O_LinkPhone", o.phone, "O_LastUpkeepTime", last(o.car, true),
				"O_LastMaintainTime", last(o.car, false));
	}

	/** Confirm time of the car's latest finished upkeep (type 3) or repair (types 1, 2), or "". */
	private String last(int car, boolean upkeep) {
		String last = "";
		for (Order o : data.orders)
			if (o.car == car && o.st == 8 && (o.type == 3) == upkeep && o.type != 4 && o.okTime.compareTo(last) > 0)
				last = o.okTime;
		return last;
	}

	private Object detail(Order o, String base) {
		User u = user(o.cu);
		Store s = store(u.store);
		Vmt v = vmt(o.vmt);
		double[] fee = fees(o);
		List<Object> tv = null;
		if (o.tv != null) {
			tv = new ArrayList<Object>();
			for (List<Object> r : o.tv)
				tv.add(map("TVR_Type", ((Number) r.get(0)).intValue(), "TVR_Mileage", r.get(1), "TVR_OilMass", r.get(2),
						"TVR_GerCarPerson", r.size() > 3 ? r.get(3) : null));
		}
		List<Object> acc = null;
		if (o.ai != null) {
			acc = new ArrayList<Object>();
			for (List<Object> r : o.ai)
				acc.add(map("oac_name", r.get(0), "oac_price", money((Double) r.get(1)), "oac_count",
						((Number) r.get(2)).intValue(), "oac_is_bgtext", lump(r.get(3))));
		}
		return map("Id", o.id, "Orderstate", o.st, "OrderstateText", STATES[o.st], "Ordertype", o.type, "OrdertypeText",
				TYPES[o.type], "Ordernum", o.num, "Carinfo", o.carinfo, "ReservationTime", o.rt, "O_RepairToTime",
				o.okTime == null ? "" : o.okTime, "OrderAddress", o.addr, "Cuname", u.name, "CuPhone", u.mobile,
				"O_Linkman", o.man == null ? "" : o.man, "O_LinkPhone", o.phone == null ? "" : o.phone, "OrderText",
				o.text, "O_VehcMileage", o.mil, "Reworked", o.reworked, "vmtToInfo",
				v == null ? null : map("Vmtname", v.name, "CarNum", v.plate, "CsName", s.name, "VmtPhone", v.phone,
						"VmtPhoto", base + "img/" + v.photo),
				"RescueWay", o.way == 0 ? null : o.way, "O_PhoneGuidelinesDescription", o.guide, "O_RemoteCompany", o.rc,
				"O_RemotePhone", o.rp, "customerNo", o.cno, "o_Report", o.report, "o_UpKeepText", o.upkeep,
				"TakeVehcRegisterList", tv, "OrderImg", urls(o.img, base), "OrderMaintainImg", urls(o.mimg, base),
				"orderUpKeepList", items(o.ui), "orderMaintList", items(o.mi), "orderAccList", acc, "SettlementWay",
				s.settle, "O_FeeText", o.feeText, "RescueFee", money(o.rf), "Summoney", money(fee[2]), "O_LumpSumFee",
				money(fee[0]), "O_NonLumpSumFee", money(fee[1]), "O_CancelledReason", o.cancelReason,
				"O_CancelledPerson", o.cancelPerson, "O_ReworkDateStr", o.reworkDate, "O_ReworkReason", o.reworkReason);
	}

	private static List<Object> items(List<List<Object>> list) {
		if (list == null)
			return null;
		List<Object> rows = new ArrayList<Object>();
		for (List<Object> r : list)
			rows.add(map("name", r.get(0), "price", money((Double) r.get(1)), "is_bgtext", lump(r.get(2))));
		return rows;
	}

	private static String lump(Object flag) {
		return ((Number) flag).intValue() == 1 ? "包干" : "非包干";
	}

	private static List<String> urls(List<String> names, String base) {
		if (names == null)
			return null;
		List<String> urls = new ArrayList<String>();
		for (String n : names)
			urls.add(base + "img/" + n);
		return urls;
	}

	/** {lump sum, non lump sum, total with the rescue fee} of the order's items and parts. */
	private static double[] fees(Order o) {
		double[] f = new double[3];
		for (List<List<Object>> list : Arrays.asList(o.ui, o.mi, o.ai))
			if (list != null)
				for (List<Object> r : list) {
					boolean parts = r.size() > 3;
					f[((Number) r.get(parts ? 3 : 2)).intValue() == 1 ? 0 : 1] += (Double) r.get(1)
							* (parts ? ((Number) r.get(2)).intValue() : 1);
				}
		f[2] = f[0] + f[1] + o.rf;
		return f;
	}

	private Object confirm(JsonObject m) {
		Order o = order(m.get("Id").getAsInt());
		if (o == null || o.cu != m.get("CU_ID").getAsInt() || o.st != 7)
			return answer(1, "该订单当前不能确认");
		o.st = 8;
		o.okTime = change(o, STATES[8]);
		return answer(0, "订单已确认");
	}

	private Object cancel(JsonObject m) {
		Order o = order(m.get("Id").getAsInt());
		if (o == null || o.st > 3)
			return answer(1, "该订单当前不能取消");
		o.st = 13;
		o.cancelReason = m.get("O_CancelledReason").getAsString();
		o.cancelPerson = m.get("O_CancelledPerson").getAsString();
		change(o, STATES[13]);
		return answer(0, "订单已取消");
	}

	/** A rework takes a finished job (7 or 8) that has handover records back to work (5). */
	private Object rework(JsonObject m) {
		Order o = order(m.get("Id").getAsInt());
		if (o == null || o.tv == null || o.tv.isEmpty() || o.st != 7 && o.st != 8)
			return answer(1, "该订单不能返工");
		o.st = 5;
		o.reworked = 2;
		o.okTime = null;
		o.reworkDate = m.get("O_ReworkDateStr").getAsString();
		o.reworkReason = m.get("O_ReworkReason").getAsString();
		change(o, "申请返工");
		return answer(0, "返工申请已提交");
	}

	/** The ratings come as the app's fastjson names them (o_ID, oEI_Type ...), so keys match in any case. */
	private Object evaluate(JsonArray list) {
		if (list.size() == 0)
			return answer(1, "没有评价内容");
		Order o = order(Integer.parseInt(text(list.get(0), "O_ID")));
		if (o == null || o.st != 8)
			return answer(1, "该订单不能评价");
		if (o.eval)
			return answer(1, "该订单已评价");
		o.rates = new ArrayList<String[]>();
		for (JsonElement e : list)
			o.rates.add(new String[] { text(e, "OEI_Type"), text(e, "OEI_Result"), text(e, "OEI_Content") });
		o.eval = true;
		change(o, "已评价");
		return answer(0, "评价成功");
	}

	private static String text(JsonElement e, String key) {
		for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().entrySet())
			if (p.getKey().equalsIgnoreCase(key))
				return p.getValue().getAsString();
		return "";
	}

	private Object records(Map<String, String> q) {
		int car = Integer.parseInt(q.get("VehcId")), type = Integer.parseInt(q.get("Type"));
		List<Order> found = new ArrayList<Order>();
		for (int i = data.orders.size() - 1; i >= 0; i--)
			if (data.orders.get(i).car == car && data.orders.get(i).type == type)
				found.add(data.orders.get(i));
		return page(found, q, o -> map("OrderId", o.id, "VehcMileage", o.mil, "OrderTotalFee", fees(o)[2],
				"CustomerVehcNo", car(o.car).plate, "OrderState", o.st, "OrderStateStr", STATES[o.st], "OrdertimeStr", o.t));
	}

	private Object progress(int id) {
		List<Object> rows = new ArrayList<Object>();
		Order o = order(id);
		if (o != null)
			for (String[] r : o.recs)
				rows.add(map("OperateTimeStr", r[0], "OperateTypeStr", r[1]));
		return rows;
	}

	private Object checkItems(int id) {
		List<Object> rows = new ArrayList<Object>();
		Order o = order(id);
		if (o != null && o.ck != null)
			for (int i = 0; i < o.ck.size(); i++) {
				List<Object> r = o.ck.get(i);
				rows.add(map("IsNormal", ((Number) r.get(1)).intValue(), "oip_Id", id * 100 + i + 1, "i_Name", r.get(0),
						"oip_Text", r.size() > 2 ? r.get(2) : ""));
			}
		return rows;
	}

	/** The new-order path of OrderInfoActivity: checks the booking, adds it as a new order (state 0) and answers 下单成功. */
	private Object addOrder(JsonObject m) {
		User u = user(m.get("CU_ID").getAsInt());
		if (u == null)
			return answer(1, "用户不存在");
		int type = m.get("O_Type").getAsInt();
		if (type < 1 || type > 4)
			return answer(1, "订单类型错误");
		Car c = car(m.get("VehcId").getAsInt());
		if (c == null || c.cu != u.id)
			return answer(1, "请选择车辆");
		String mileage = m.get("O_VehcMileage").getAsString().trim();
		if (!mileage.matches("\\d*(\\.\\d+)?"))
			return answer(1, "请输入正确的里程数");
		Order o = new Order();
		o.rt = m.get("ReservationTime").getAsString();
		o.addr = m.get("OrderAddress").getAsString();
		if (o.rt.isEmpty() || parse(o.rt) == null)
			return answer(1, "请选择预约时间");
		if (o.addr.isEmpty())
			return answer(1, "请选择服务地点");
		o.id = data.orders.get(data.orders.size() - 1).id + 1;
		o.cu = u.id;
		o.car = c.id;
		o.type = type;
		o.t = format(new Date());
		o.num = number(o);
		o.carinfo = m.get("Carinfo").getAsString();
		o.mil = mileage.isEmpty() ? 0 : (int) Double.parseDouble(mileage);
		o.upkeep = blank(m.get("o_UpKeepText").getAsString());
		o.lng = m.get("O_Lng").getAsDouble();
		o.lat = m.get("O_Lat").getAsDouble();
		o.man = m.get("O_Linkman").getAsString();
		o.phone = m.get("O_LinkPhone").getAsString();
		o.report = blank(m.get("o_Report").getAsString());
		o.cno = blank(m.get("customerNo").getAsString());
		o.text = m.get("OrderText").getAsString();
		JsonArray imgs = m.getAsJsonArray("OrderImg");
		if (imgs != null && imgs.size() > 0) {
			o.img = new ArrayList<String>();
			for (JsonElement e : imgs) {
				byte[] bytes = Base64.getMimeDecoder().decode(e.getAsString());
				String name = "o" + o.id + "_" + (o.img.size() + 1) + (bytes.length > 0 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
				uploads.put(name, bytes);
				o.img.add(name);
			}
		}
		o.recs = new ArrayList<String[]>();
		o.recs.add(new String[] { o.t, "提交订单" });
		data.orders.add(o);
		return answer(0, "下单成功");
	}

	private static String blank(String s) {
		return s.isEmpty() ? null : s;
	}

	/** Adds a progress record for a change made now and gives its time. */
	private static String change(Order o, String what) {
		String now = format(new Date());
		o.recs.add(new String[] { now, what });
		return now;
	}

	private static String number(Order o) {
		return "FC" + o.t.substring(0, 10).replace("-", "") + String.format("%04d", o.id);
	}

	// ---- map search, photos ----

	private Object points(String keyWord, String city, int number) {
		List<Object> rows = new ArrayList<Object>();
		for (Place p : data.places)
			if (rows.size() < number && p.city.equals(city) && (p.name.contains(keyWord) || p.address.contains(keyWord)))
				rows.add(map("name", p.name, "cityName", p.city, "address", p.address, "district", p.district, "type",
						p.type, "location", map("lng", p.lng, "lat", p.lat)));
		return map("status", "Success", "pointList", rows);
	}

	/** An uploaded photo's bytes, or a solid square in a colour of its own for a photo the data names. */
	private byte[] image(String name) throws IOException {
		if (uploads.containsKey(name))
			return uploads.get(name);
		if (!photos.contains(name))
			return null;
		// A named photo that was not uploaded is drawn rather than stored: a 96x96 PNG of one
		// colour, with the hue taken from the low byte of the name's hash code, so the same name
		// always gives the same colour.
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < 96; y++)
			for (int x = 0; x < 96; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- helpers ----

	/** iDisplayLength rows from iDisplayStart on, with the total, as the lists page them. */
	private static <T> Object page(List<T> all, Map<String, String> q, Function<T, Object> row) {
		int start = Math.min(Integer.parseInt(q.get("iDisplayStart")), all.size());
		int end = Math.min(start + Integer.parseInt(q.get("iDisplayLength")), all.size());
		List<Object> rows = new ArrayList<Object>();
		for (T t : all.subList(start, end))
			rows.add(row.apply(t));
		return map("Data", rows, "PagerInfo", map("TotalRecords", all.size()));
	}

	private static JsonObject model(String body) {
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("model");
	}

	private static Map<String, Object> answer(int sign, String message) {
		return map("ResultSign", sign, "MessageKey", message);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Query values, decoded as UTF-8; raw non-ASCII bytes are read as UTF-8 too. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String p : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	/** The arrival window the lists show: from the given time to an hour later. */
	static String arrival(Date d) {
		return format(d) + "--" + new SimpleDateFormat("HH:mm").format(new Date(d.getTime() + 3600000L));
	}

	/** Reads "yyyy-MM-dd HH:mm" with or without padding and seconds; null for empty or bad text. */
	static Date parse(String s) {
		try {
			return s == null || s.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private User user(int id) {
		for (User u : data.users)
			if (u.id == id)
				return u;
		return null;
	}

	private Store store(int id) {
		for (Store s : data.stores)
			if (s.id == id)
				return s;
		return null;
	}

	private Car car(int id) {
		for (Car c : data.cars)
			if (c.id == id)
				return c;
		return null;
	}

	private Vmt vmt(int id) {
		for (Vmt v : data.vmts)
			if (v.id == id)
				return v;
		return null;
	}

	private Order order(int id) {
		for (Order o : data.orders)
			if (o.id == id)
				return o;
		return null;
	}
}
