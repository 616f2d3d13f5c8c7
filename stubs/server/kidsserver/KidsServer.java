/*
 * 应用服务器的替身（stand-in for the app's server）。
 * JDK 自带的 HttpServer，数据全在内存里，监听 127.0.0.1。测试或启动命令启动它，
 * Config.SERVER_URL 读取系统属性 growupkids.server 指向它。
 * 接口：/index.php?s=/Controller/action，表单提交，每个回复都是 AbstractResult 的 JSON
 * （result 200 成功，其它为拒绝并带 info），都带 version.android。
 * 图片、相册页面和升级包也由它提供：/files/ 目录内容，/upload/ 上传的图片，
 * /album/ 与 /share/ 相册页面，/page/ 设置里的四个页面，/upgrade/ 升级包。
 */
package kidsserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KidsServer {

	/** 系统属性：Config.SERVER_URL 从这里读取服务器地址 */
	public static final String PROPERTY = "growupkids.server";
	private static final int ALBUM_PAGE = 10;
	private static final int PIC_PAGE = 20;

	private static KidsServer shared;

	// 目录（catalogue.json）
	static class Catalogue {
		List<Task> tasks;
		List<Cover> covers;
		List<Music> music;
	}

	static class Task {
		String id, title, subtitle, pic, createdate;
	}

	static class Cover {
		String id, name, front_pic, bg_pic, back_pic, small_pic;
	}

	static class Music {
		String id, name, file;
	}

	// 内存中的数据
	static class User {
		String telphone, password, nickname, gender, birthdate, openid, pic, isopen = "1", token;
	}

	static class Pic {
		String id, taskId, createdate, url;
		User user;
		int isrelease;
		int order;
	}

	static class Album {
		String id, taskId, name, age;
		User user;
		Cover cover;
		Music music;
		List<Pic> pics;
		long created;
		int likes;
	}

	static class Stored {
		byte[] bytes;
		String type;
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final String base;
	private final Path home;
	private final Catalogue catalogue;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();

	private final List<User> users = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String[]> resets = new HashMap<>();
	private final Map<String, Pic> pics = new LinkedHashMap<>();
	private final Map<String, Album> albums = new LinkedHashMap<>();
	private final Map<String, Stored> uploads = new HashMap<>();
	private final List<String[]> feedbacks = new ArrayList<>();
	// 编号一直递增，reset 也不回退，免得应用里留下的旧编号指到新数据上
	private int picSeq, albumSeq, fileSeq;

	// 升级设置
	private String upVersion;
	private int upForce;
	private byte[] upPackage;

	private KidsServer(int port) throws IOException {
		home = home();
		try (Reader r = Files.newBufferedReader(home.resolve("catalogue.json"), StandardCharsets.UTF_8)) {
			catalogue = gson.fromJson(r, Catalogue.class);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread t = new Thread(runnable, "kids-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		clear();
	}

	// ---------------------------------------------------------------- 启动与测试用的接口

	/** 在空闲端口启动，并把地址写进系统属性 growupkids.server */
	public static KidsServer start() throws IOException {
		return start(0);
	}

	/** port 为 0 时取空闲端口 */
	public static KidsServer start(int port) throws IOException {
		KidsServer server = new KidsServer(port);
		server.http.start();
		System.setProperty(PROPERTY, server.base);
		return server;
	}

	/**
	 * 整个 JVM 共用的一个服务器。Config.SERVER_URL 在类加载时只读一次属性，
	 * Robolectric 的沙箱又跨测试复用已加载的类，所以多个测试应共用这一个，用 reset() 清数据。
	 */
	public static synchronized KidsServer shared() throws IOException {
		if (shared == null)
			shared = start();
		return shared;
	}

	/** 形如 http://127.0.0.1:端口/ */
	public String url() {
		return base;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		synchronized (KidsServer.class) {
			if (shared == this)
				shared = null;
		}
	}

	/** 清空用户、图片、相册、验证码与反馈，升级设置回到默认（与应用同版本，不提示升级） */
	public synchronized void reset() {
		clear();
	}

	private void clear() {
		users.clear();
		codes.clear();
		resets.clear();
		pics.clear();
		albums.clear();
		uploads.clear();
		feedbacks.clear();
		upVersion = "1.0.0";
		upForce = 0;
		upPackage = null;
	}

	/**
	 * 设置提供的升级版本。force 1 为强制升级；pkg 为升级包内容，null 时给一个 256KB 的占位文件。
	 */
	public synchronized void setUpgrade(String version, int force, byte[] pkg) {
		upVersion = version;
		upForce = force;
		upPackage = pkg;
	}

	/** 最近一次发给该手机号的验证码（短信的替身），没有时为 null */
	public synchronized String lastCode(String telphone) {
		return codes.get(telphone);
	}

	/**
	 * 广场上加一个别的用户的公开相册：新用户（生日 yyyy-MM-dd），一张照片（任务的图），
	 * 第一个封面和第一首音乐，likes 个赞。返回相册 id。
	 */
	public synchronized String addSquareAlbum(String nickname, String birthdate, String taskId, int likes) {
		User u = new User();
		u.nickname = nickname;
		u.gender = "1";
		u.birthdate = seconds(birthdate);
		users.add(u);
		Task task = task(taskId);
		Pic p = new Pic();
		p.id = String.valueOf(++picSeq);
		p.user = u;
		p.taskId = taskId;
		p.createdate = today();
		p.url = file(task.pic);
		p.isrelease = 1;
		pics.put(p.id, p);
		List<Pic> list = new ArrayList<>();
		list.add(p);
		Album a = newAlbum(u, task, task.title, catalogue.covers.get(0), catalogue.music.get(0), list);
		a.likes = likes;
		return a.id;
	}

	/** 启动命令：参数为端口（缺省 0 = 空闲端口），打印地址后一直运行 */
	public static void main(String[] args) throws Exception {
		KidsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("KidsServer " + server.url());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/index.php")) {
				api(ex);
			} else if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				Path f = home.resolve("files").resolve(name);
				if (name.contains("/") || name.contains("..") || !Files.isRegularFile(f))
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, type(name), Files.readAllBytes(f));
			} else if (path.startsWith("/upload/")) {
				Stored s;
				synchronized (this) {
					s = uploads.get(path.substring("/upload/".length()));
				}
				if (s == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, s.type, s.bytes);
			} else if (path.startsWith("/album/") || path.startsWith("/share/")) {
				String page;
				synchronized (this) {
					page = albumPage(path.substring(7).replace(".html", ""));
				}
				if (page == null)
					send(ex, 404, "text/html; charset=utf-8", "<html><body>相册不存在</body></html>".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/page/")) {
				String page = infoPage(path.substring("/page/".length()).replace(".html", ""));
				if (page == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/upgrade/")) {
				byte[] pkg;
				synchronized (this) {
					pkg = path.equals("/upgrade/" + packageName()) ? upgradePackage() : null;
				}
				if (pkg == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/vnd.android.package-archive", pkg);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex) throws IOException {
		Form form = Form.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
		form.parseUrlEncoded(ex.getRequestURI().getRawQuery());
		String s = form.get("s");
		System.out.println("[KidsServer] " + s + " " + form.fields.keySet() + " files " + form.files.keySet());
		Map<String, Object> reply;
		synchronized (this) {
			reply = route(s == null ? "" : s, form);
		}
		if (reply == null) {
			Map<String, Object> m = fail(404, "接口不存在");
			m.put("version", version());
			send(ex, 404, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!"/Version/android".equals(s))
			reply.put("version", version());
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				// 分块写出，下载升级包时应用能看到进度
				for (int off = 0; off < body.length; off += 8192)
					out.write(body, off, Math.min(8192, body.length - off));
			}
		}
	}

	// ---------------------------------------------------------------- 接口

	private Map<String, Object> route(String s, Form f) {
		switch (s) {
		// 不需要登录
		case "/User/validatePhone": return validatePhone(f);
		case "/User/regist": return regist(f);
		case "/User/login": return login(f);
		case "/User/wechatLogin": return wechatLogin(f);
		case "/User/getValidateCode": return getValidateCode(f);
		case "/User/validateCode": return validateCode(f);
		case "/User/resetPassword": return resetPassword(f);
		case "/Version/android": return versionInfo();
		// 游客也能看的：今天的任务、广场
		case "/Task/getNewOne": return getNewOne(f);
		case "/Square/hot": return square(f, true);
		case "/Square/current": return square(f, false);
		case "/Photo/getInfoByPhotoId": return getInfoByPhotoId(f);
		}
		User u = byToken(f.get("token"));
		switch (s) {
		case "/User/updateInfo":
		case "/User/updateOpenStatus":
		case "/User/updateAvatar":
		case "/Feedback/add":
		case "/Task/todoList":
		case "/Task/doneList":
		case "/TaskPic/getListById":
		case "/TaskPic/del":
		case "/TaskPic/updateRelease":
		case "/TaskPic/getTaskPicList":
		case "/TaskPic/getPicList":
		case "/TaskPic/uploadpic":
		case "/Themes/getFrontCover":
		case "/Themes/getMusicList":
		case "/Photo/generate":
		case "/Photo/myAlbum":
		case "/Photo/del":
			if (u == null)
				return fail(401, "请先登录");
			break;
		default:
			return null;
		}
		switch (s) {
		case "/User/updateInfo": return updateInfo(u, f);
		case "/User/updateOpenStatus": return updateOpenStatus(u, f);
		case "/User/updateAvatar": return updateAvatar(u, f);
		case "/Feedback/add": return feedback(u, f);
		case "/Task/todoList": return taskList(u, false);
		case "/Task/doneList": return taskList(u, true);
		case "/TaskPic/getListById": return getListById(u, f);
		case "/TaskPic/del": return delPic(u, f);
		case "/TaskPic/updateRelease": return updateRelease(u, f);
		case "/TaskPic/getTaskPicList": return getTaskPicList(u);
		case "/TaskPic/getPicList": return getPicList(u, f);
		case "/TaskPic/uploadpic": return uploadPic(u, f);
		case "/Themes/getFrontCover": return getFrontCover();
		case "/Themes/getMusicList": return getMusicList();
		case "/Photo/generate": return generate(u, f);
		case "/Photo/myAlbum": return myAlbum(u, f);
		default: return delAlbum(u, f);
		}
	}

	private Map<String, Object> validatePhone(Form f) {
		String tel = f.get("telphone");
		if (empty(tel))
			return fail(400, "请输入手机号");
		if (byPhone(tel) != null)
			return fail(400, "该手机号已注册");
		return ok("该手机号可以注册");
	}

	private Map<String, Object> regist(Form f) {
		String tel = f.get("telphone"), openid = f.get("openid");
		if (empty(tel) && empty(openid))
			return fail(400, "请输入手机号");
		if (!empty(tel) && byPhone(tel) != null)
			return fail(400, "该手机号已注册");
		if (!empty(openid) && byOpenid(openid) != null)
			return fail(400, "该微信账号已注册");
		if (empty(openid) && empty(f.get("password")))
			return fail(400, "请输入密码");
		if (empty(f.get("nickname")))
			return fail(400, "请输入昵称");
		String birth = seconds(f.get("birthdate"));
		if (birth == null)
			return fail(400, "请选择宝宝的生日");
		User u = new User();
		u.telphone = tel;
		u.password = f.get("password");
		u.nickname = f.get("nickname");
		u.gender = f.get("gender");
		u.birthdate = birth;
		u.openid = openid;
		users.add(u);
		return ok("注册成功");
	}

	private Map<String, Object> login(Form f) {
		User u = byPhone(f.get("telphone"));
		if (u == null)
			return fail(404, "该手机号未注册");
		if (u.password == null || !u.password.equals(f.get("password")))
			return fail(403, "密码错误");
		return loginReply(u);
	}

	private Map<String, Object> wechatLogin(Form f) {
		User u = byOpenid(f.get("openid"));
		if (u == null)
			return fail(404, "该微信账号未注册");
		return loginReply(u);
	}

	private Map<String, Object> loginReply(User u) {
		u.token = hex(16);
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("token", u.token);
		user.put("nickname", u.nickname);
		user.put("pic", u.pic);
		user.put("birthdate", u.birthdate);
		user.put("gender", u.gender);
		user.put("telphone", u.telphone);
		user.put("openid", u.openid);
		user.put("photototal", String.valueOf(albumsOf(u).size()));
		user.put("isopen", u.isopen);
		Map<String, Object> m = ok("登录成功");
		m.put("userobj", user);
		m.put("photototal", String.valueOf(albumsOf(u).size()));
		m.put("server_time", String.valueOf(System.currentTimeMillis() / 1000));
		return m;
	}

	private Map<String, Object> getValidateCode(Form f) {
		String tel = f.get("telphone");
		if (byPhone(tel) == null)
			return fail(404, "该手机号未注册");
		String code = digits(6);
		codes.put(tel, code);
		System.out.println("[KidsServer] 短信 " + tel + " 验证码 " + code);
		return ok("验证码已发送");
	}

	private Map<String, Object> validateCode(Form f) {
		String tel = f.get("telphone");
		String code = codes.get(tel);
		if (code == null || !code.equals(f.get("code")))
			return fail(400, "验证码错误");
		codes.remove(tel);
		String[] r = { digits(6), hex(16) };
		resets.put(tel, r);
		Map<String, Object> m = ok("验证成功");
		m.put("randcode", r[0]);
		m.put("secretcode", r[1]);
		return m;
	}

	private Map<String, Object> resetPassword(Form f) {
		String tel = f.get("telphone");
		String[] r = resets.get(tel);
		if (r == null || !r[0].equals(f.get("randcode")) || !r[1].equals(f.get("secretcode")))
			return fail(400, "验证已失效，请重新获取验证码");
		if (empty(f.get("password")))
			return fail(400, "请输入密码");
		byPhone(tel).password = f.get("password");
		resets.remove(tel);
		return ok("密码修改成功");
	}

	private Map<String, Object> updateInfo(User u, Form f) {
		if (empty(f.get("nickname")))
			return fail(400, "请输入昵称");
		String birth = seconds(f.get("birthdate"));
		if (birth == null)
			return fail(400, "请选择宝宝的生日");
		u.nickname = f.get("nickname");
		u.birthdate = birth;
		if (f.get("gender") != null)
			u.gender = f.get("gender");
		return ok("修改成功");
	}

	private Map<String, Object> updateOpenStatus(User u, Form f) {
		String type = f.get("type");
		if (!"0".equals(type) && !"1".equals(type))
			return fail(400, "参数错误");
		u.isopen = type;
		return ok("1".equals(type) ? "相册已公开" : "相册已设为不公开");
	}

	private Map<String, Object> updateAvatar(User u, Form f) {
		Form.Upload up = f.files.get("pic");
		if (up == null || up.bytes.length == 0)
			return fail(400, "没有收到图片");
		u.pic = store(up.bytes);
		Map<String, Object> m = ok("头像修改成功");
		m.put("pic", u.pic);
		return m;
	}

	private Map<String, Object> feedback(User u, Form f) {
		if (empty(f.get("content")))
			return fail(400, "请输入反馈内容");
		feedbacks.add(new String[] { u.nickname, f.get("content"), f.get("email") });
		System.out.println("[KidsServer] 反馈 " + u.nickname + " <" + f.get("email") + ">: " + f.get("content"));
		return ok("感谢您的反馈");
	}

	private Map<String, Object> getNewOne(Form f) {
		Task t = catalogue.tasks.get(LocalDate.now().getDayOfYear() % catalogue.tasks.size());
		User u = byToken(f.get("token"));
		Map<String, Object> obj = new LinkedHashMap<>();
		obj.put("id", t.id);
		obj.put("title", t.title);
		obj.put("subtitle", t.subtitle);
		obj.put("createdate", t.createdate);
		obj.put("pic", file(t.pic));
		obj.put("status", u != null && done(u, t.id) ? "1" : "0");
		Map<String, Object> m = ok("");
		m.put("obj", obj);
		return m;
	}

	/** 待办：还没生成相册的任务；已完成：生成过相册的任务，最近生成的在前 */
	private Map<String, Object> taskList(User u, boolean doneList) {
		List<Task> tasks = new ArrayList<>();
		for (Task t : catalogue.tasks) {
			if (done(u, t.id) == doneList)
				tasks.add(t);
		}
		if (doneList)
			tasks.sort(Comparator.comparingLong((Task t) -> lastAlbum(u, t.id).created).reversed());
		List<Object> list = new ArrayList<>();
		for (Task t : tasks) {
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("id", t.id);
			info.put("title", t.title);
			info.put("subtitle", t.subtitle);
			info.put("status", doneList ? "1" : "0");
			info.put("createdate", t.createdate);
			info.put("pic", file(t.pic));
			info.put("picnum", String.valueOf(picsOf(u, t.id).size()));
			info.put("task_font_pic", file(t.pic));
			list.add(info);
		}
		Map<String, Object> m = ok("");
		m.put("list", list);
		m.put("total", String.valueOf(list.size()));
		return m;
	}

	/** 该任务下用户的图片：发布区的按保存的顺序在前，其余在后 */
	private Map<String, Object> getListById(User u, Form f) {
		String taskId = f.get("task_id");
		if (task(taskId) == null)
			return fail(404, "任务不存在");
		List<Pic> list = picsOf(u, taskId);
		list.sort(Comparator.comparingInt((Pic p) -> p.isrelease == 1 ? p.order : Integer.MAX_VALUE)
				.thenComparingInt(p -> Integer.parseInt(p.id)));
		List<Object> out = new ArrayList<>();
		for (Pic p : list)
			out.add(imageObject(p));
		Map<String, Object> m = ok("");
		m.put("list", out);
		Album last = lastAlbum(u, taskId);
		if (last != null) {
			m.put("template", template(last.cover));
			Map<String, Object> music = new LinkedHashMap<>();
			music.put("musicurl", file(last.music.file));
			music.put("id", last.music.id);
			m.put("template_music", music);
		}
		return m;
	}

	private Map<String, Object> delPic(User u, Form f) {
		Pic p = pics.get(f.get("id"));
		if (p == null || p.user != u)
			return fail(404, "图片不存在");
		pics.remove(p.id);
		return ok("删除成功");
	}

	private Map<String, Object> updateRelease(User u, Form f) {
		if (task(f.get("task_id")) == null)
			return fail(404, "任务不存在");
		release(u, f.get("task_id"), f.get("picids"));
		return ok("保存成功");
	}

	/** 我的照片：按相册分组，最新的相册在前 */
	private Map<String, Object> getTaskPicList(User u) {
		List<Object> list = new ArrayList<>();
		for (Album a : albumsOf(u)) {
			List<Object> piclist = new ArrayList<>();
			for (Pic p : a.pics) {
				if (!pics.containsKey(p.id))
					continue; // 删掉的图片不再列出
				Map<String, Object> pic = new LinkedHashMap<>();
				pic.put("pic", p.url);
				pic.put("smallpic", p.url);
				piclist.add(pic);
			}
			Map<String, Object> group = new LinkedHashMap<>();
			group.put("title", a.name);
			group.put("createdate", date(a.created));
			group.put("age", a.age);
			group.put("piclist", piclist);
			list.add(group);
		}
		Map<String, Object> m = ok("");
		m.put("list", list);
		return m;
	}

	/** 可选作头像的网络图片：用户上传过的图片，最新的在前，分页 */
	private Map<String, Object> getPicList(User u, Form f) {
		List<Pic> all = new ArrayList<>();
		for (Pic p : pics.values()) {
			if (p.user == u)
				all.add(0, p);
		}
		List<Object> list = new ArrayList<>();
		for (Pic p : page(all, f, PIC_PAGE))
			list.add(imageObject(p));
		return paged(list, all.size(), PIC_PAGE);
	}

	/** 上传一张任务照片：createdate 为拍照时间（毫秒） */
	private Map<String, Object> uploadPic(User u, Form f) {
		String taskId = f.get("task_id");
		if (task(taskId) == null)
			return fail(404, "任务不存在");
		Form.Upload up = f.files.get("pic");
		if (up == null || up.bytes.length == 0)
			return fail(400, "没有收到图片");
		Pic p = new Pic();
		p.id = String.valueOf(++picSeq);
		p.user = u;
		p.taskId = taskId;
		String millis = f.get("createdate");
		p.createdate = millis != null && millis.matches("\\d+") ? date(Long.parseLong(millis)) : today();
		p.url = store(up.bytes);
		pics.put(p.id, p);
		Map<String, Object> m = ok("上传成功");
		m.put("id", p.id);
		m.put("pic", p.url);
		return m;
	}

	private Map<String, Object> getFrontCover() {
		List<Object> list = new ArrayList<>();
		for (Cover c : catalogue.covers) {
			Map<String, Object> cover = template(c);
			cover.put("name", c.name);
			cover.put("small_pic", file(c.small_pic));
			list.add(cover);
		}
		Map<String, Object> m = ok("");
		m.put("list", list);
		return m;
	}

	private Map<String, Object> getMusicList() {
		List<Object> list = new ArrayList<>();
		for (Music mu : catalogue.music) {
			Map<String, Object> music = new LinkedHashMap<>();
			music.put("musicurl", file(mu.file));
			music.put("name", mu.name);
			music.put("id", mu.id);
			list.add(music);
		}
		Map<String, Object> m = ok("");
		m.put("list", list);
		return m;
	}

	/** 生成相册：picids 为发布区的图片（逗号分隔，按顺序），任务由此算作已完成 */
	private Map<String, Object> generate(User u, Form f) {
		String taskId = f.get("task_id");
		Task task = task(taskId);
		if (task == null)
			return fail(404, "任务不存在");
		Cover cover = null;
		for (Cover c : catalogue.covers) {
			if (c.id.equals(f.get("themes_type_id")))
				cover = c;
		}
		if (cover == null)
			return fail(400, "请选择模板");
		Music music = null;
		for (Music mu : catalogue.music) {
			if (mu.id.equals(f.get("themes_music_id")))
				music = mu;
		}
		if (music == null)
			return fail(400, "请选择背景音乐");
		List<Pic> chosen = release(u, taskId, f.get("picids"));
		if (chosen.isEmpty())
			return fail(400, "发布区没有照片，不能发布成相册");
		String name = empty(f.get("task_name")) ? task.title : f.get("task_name");
		Album a = newAlbum(u, task, name, cover, music, chosen);
		Map<String, Object> m = ok("相册生成成功");
		m.put("title", a.name);
		m.put("front_pic", file(cover.front_pic));
		m.put("description", (empty(a.age) ? "" : "宝宝" + a.age + "，") + chosen.size() + "张照片");
		m.put("photoid", a.id);
		m.put("viewurl", base + "album/" + a.id + ".html");
		m.put("shareurl", base + "share/" + a.id + ".html");
		return m;
	}

	/** 我的相册：最新的在前，每页 10 个 */
	private Map<String, Object> myAlbum(User u, Form f) {
		List<Album> all = albumsOf(u);
		List<Object> list = new ArrayList<>();
		for (Album a : page(all, f, ALBUM_PAGE)) {
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("id", a.id);
			info.put("name", a.name);
			info.put("pic", a.pics.get(0).url);
			info.put("front_pic", file(a.cover.front_pic));
			info.put("createdate", date(a.created));
			info.put("age", a.age);
			info.put("likenum", String.valueOf(a.likes));
			info.put("viewurl", base + "album/" + a.id + ".html");
			info.put("shareurl", base + "share/" + a.id + ".html");
			list.add(info);
		}
		return paged(list, all.size(), ALBUM_PAGE);
	}

	private Map<String, Object> delAlbum(User u, Form f) {
		Album a = albums.get(f.get("photo_id"));
		if (a == null || a.user != u)
			return fail(404, "相册不存在");
		albums.remove(a.id);
		Map<String, Object> m = ok("删除成功");
		m.put("photo_id", a.id);
		return m;
	}

	private Map<String, Object> getInfoByPhotoId(Form f) {
		Album a = albums.get(f.get("photo_id"));
		if (a == null)
			return fail(404, "相册不存在");
		if (!"1".equals(a.user.isopen) && a.user != byToken(f.get("token")))
			return fail(403, "该相册未公开");
		Map<String, Object> m = ok("");
		m.put("nickname", a.user.nickname);
		m.put("user_pic", a.user.pic);
		m.put("age", a.age);
		m.put("createdate", date(a.created));
		m.put("shareurl", base + "share/" + a.id + ".html");
		m.put("viewurl", base + "album/" + a.id + ".html");
		return m;
	}

	/** 广场：该任务下公开（主人 isopen 为 "1"）的相册，最热按赞数，最新按生成时间 */
	private Map<String, Object> square(Form f, boolean hot) {
		String taskId = f.get("task_id");
		List<Album> list = new ArrayList<>();
		for (Album a : albums.values()) {
			if (a.taskId.equals(taskId) && "1".equals(a.user.isopen))
				list.add(a);
		}
		Comparator<Album> newest = Comparator.comparingLong((Album a) -> a.created)
				.thenComparingInt(a -> Integer.parseInt(a.id)).reversed();
		list.sort(hot ? Comparator.comparingInt((Album a) -> a.likes).reversed().thenComparing(newest) : newest);
		List<Object> out = new ArrayList<>();
		for (Album a : list) {
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("pic", a.pics.get(0).url);
			info.put("id", a.id);
			info.put("name", a.user.nickname);
			info.put("likenum", String.valueOf(a.likes));
			info.put("picnum", String.valueOf(a.pics.size()));
			info.put("template", template(a.cover));
			out.add(info);
		}
		Map<String, Object> m = ok("");
		m.put("list", out);
		return m;
	}

	/** 平的 UpgradeInfo（UpgradeHelper 用 JsonUtils 解析），不是 AbstractResult */
	private Map<String, Object> versionInfo() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("version", upVersion);
		m.put("name", "版本 " + upVersion);
		m.put("downloadurl", base + "upgrade/" + packageName());
		m.put("force", upForce);
		m.put("app_about", base + "page/about.html");
		m.put("app_data_readme", base + "page/readme.html");
		m.put("app_data_qa", base + "page/qa.html");
		m.put("app_review", base + "page/review.html");
		m.put("server_time", String.valueOf(System.currentTimeMillis() / 1000));
		return m;
	}

	/** 每个回复都带的 version.android */
	private Map<String, Object> version() {
		Map<String, Object> android = new LinkedHashMap<>();
		synchronized (this) {
			android.put("version", upVersion);
			android.put("name", "版本 " + upVersion);
			android.put("downloadurl", base + "upgrade/" + packageName());
			android.put("force", String.valueOf(upForce));
		}
		android.put("app_about", base + "page/about.html");
		android.put("app_data_readme", base + "page/readme.html");
		android.put("app_qa", base + "page/qa.html");
		android.put("app_review", base + "page/review.html");
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("android", android);
		return v;
	}

	// ---------------------------------------------------------------- 页面与文件

	private String albumPage(String id) {
		Album a = albums.get(id);
		if (a == null)
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(a.name))
				.append("</title></head><body style=\"background:url(").append(file(a.cover.bg_pic)).append(")\">");
		sb.append("<h1>").append(esc(a.name)).append("</h1>");
		sb.append("<p>").append(esc(a.user.nickname)).append(" ").append(esc(a.age)).append(" ")
				.append(date(a.created)).append(" 赞 ").append(a.likes).append("</p>");
		sb.append("<img src=\"").append(file(a.cover.front_pic)).append("\">");
		for (Pic p : a.pics)
			sb.append("<img src=\"").append(p.url).append("\">");
		sb.append("<img src=\"").append(file(a.cover.back_pic)).append("\">");
		sb.append("<audio src=\"").append(file(a.music.file)).append("\" autoplay loop></audio>");
		sb.append("</body></html>");
		return sb.toString();
	}

	private static String infoPage(String name) {
		String title;
		switch (name) {
		case "about": title = "关于我们"; break;
		case "readme": title = "数据安全和隐私"; break;
		case "qa": title = "常见问题"; break;
		case "review": title = "评价"; break;
		default: return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + title + "页面的占位内容。</p></body></html>";
	}

	private String packageName() {
		return "app_" + upVersion + ".apk";
	}

	private byte[] upgradePackage() {
		if (upPackage != null)
			return upPackage;
		byte[] b = new byte[256 * 1024];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) i;
		return b;
	}

	/** 上传的文件放在内存里，返回它的地址 */
	private String store(byte[] bytes) {
		Stored s = new Stored();
		s.bytes = bytes;
		String ext;
		if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') {
			ext = "png";
		} else if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
			ext = "jpg";
		} else {
			ext = "bin";
		}
		s.type = type("." + ext);
		String name = (++fileSeq) + "." + ext;
		uploads.put(name, s);
		return base + "upload/" + name;
	}

	private static String type(String name) {
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
			return "image/jpeg";
		if (name.endsWith(".mp3"))
			return "audio/mpeg";
		return "application/octet-stream";
	}

	private String file(String name) {
		return base + "files/" + name;
	}

	/** catalogue.json 与 files/ 所在的目录：系统属性 growupkids.stubs，或工作目录下的 stubs/server，或由类所在位置推出 */
	private static Path home() {
		String prop = System.getProperty("growupkids.stubs");
		if (prop != null)
			return Paths.get(prop);
		Path p = Paths.get("stubs", "server");
		if (Files.isRegularFile(p.resolve("catalogue.json")))
			return p;
		try {
			Path dir = Paths.get(KidsServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; dir != null; dir = dir.getParent()) {
				Path c = dir.resolve("stubs").resolve("server");
				if (Files.isRegularFile(c.resolve("catalogue.json")))
					return c;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("stubs/server/catalogue.json not found");
	}

	// ---------------------------------------------------------------- 小工具

	private Album newAlbum(User u, Task task, String name, Cover cover, Music music, List<Pic> chosen) {
		Album a = new Album();
		a.id = String.valueOf(++albumSeq);
		a.user = u;
		a.taskId = task.id;
		a.name = name;
		a.cover = cover;
		a.music = music;
		a.pics = new ArrayList<>(chosen);
		a.created = System.currentTimeMillis();
		a.age = age(u.birthdate, LocalDate.now());
		albums.put(a.id, a);
		return a;
	}

	/** 按 picids 的顺序标为发布，该任务下的其它图片标为不发布；返回发布的图片 */
	private List<Pic> release(User u, String taskId, String picids) {
		List<Pic> chosen = new ArrayList<>();
		if (picids != null) {
			for (String id : picids.split(",")) {
				Pic p = pics.get(id.trim());
				if (p != null && p.user == u && p.taskId.equals(taskId) && !chosen.contains(p))
					chosen.add(p);
			}
		}
		for (Pic p : picsOf(u, taskId))
			p.isrelease = 0;
		for (int i = 0; i < chosen.size(); i++) {
			chosen.get(i).isrelease = 1;
			chosen.get(i).order = i;
		}
		return chosen;
	}

	private Map<String, Object> imageObject(Pic p) {
		Map<String, Object> io = new LinkedHashMap<>();
		io.put("id", p.id);
		io.put("pic", p.url);
		io.put("task_id", p.taskId);
		io.put("createdate", p.createdate);
		io.put("isrelease", p.isrelease);
		return io;
	}

	private Map<String, Object> template(Cover c) {
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("front_pic", file(c.front_pic));
		t.put("bg_pic", file(c.bg_pic));
		t.put("back_pic", file(c.back_pic));
		t.put("id", c.id);
		return t;
	}

	private Task task(String id) {
		for (Task t : catalogue.tasks) {
			if (t.id.equals(id))
				return t;
		}
		return null;
	}

	private User byPhone(String tel) {
		for (User u : users) {
			if (tel != null && tel.equals(u.telphone))
				return u;
		}
		return null;
	}

	private User byOpenid(String openid) {
		for (User u : users) {
			if (!empty(openid) && openid.equals(u.openid))
				return u;
		}
		return null;
	}

	private User byToken(String token) {
		for (User u : users) {
			if (!empty(token) && token.equals(u.token))
				return u;
		}
		return null;
	}

	private List<Pic> picsOf(User u, String taskId) {
		List<Pic> list = new ArrayList<>();
		for (Pic p : pics.values()) {
			if (p.user == u && p.taskId.equals(taskId))
				list.add(p);
		}
		return list;
	}

	/** 用户的相册，最新的在前 */
	private List<Album> albumsOf(User u) {
		List<Album> list = new ArrayList<>();
		for (Album a : albums.values()) {
			if (a.user == u)
				list.add(0, a);
		}
		return list;
	}

	private Album lastAlbum(User u, String taskId) {
		for (Album a : albumsOf(u)) {
			if (a.taskId.equals(taskId))
				return a;
		}
		return null;
	}

	private boolean done(User u, String taskId) {
		return lastAlbum(u, taskId) != null;
	}

	private static Map<String, Object> ok(String info) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", 200);
		m.put("info", info);
		return m;
	}

	private static Map<String, Object> fail(int code, String info) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", code);
		m.put("info", info);
		return m;
	}

	private static int page(Form f) {
		String p = f.get("pageno");
		return p != null && p.matches("\\d+") && Integer.parseInt(p) > 0 ? Integer.parseInt(p) : 1;
	}

	/** 请求的那一页（pageno 从 1 起） */
	private static <T> List<T> page(List<T> all, Form f, int size) {
		int from = Math.min(all.size(), (page(f) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** 分页回复：list、total、totalpage */
	private static Map<String, Object> paged(List<Object> list, int total, int size) {
		Map<String, Object> m = ok("");
		m.put("list", list);
		m.put("total", String.valueOf(total));
		m.put("totalpage", String.valueOf((total + size - 1) / size));
		return m;
	}

	/** yyyy-MM-dd 转成秒（本机时区当天零点），格式不对时为 null */
	private static String seconds(String date) {
		if (empty(date))
			return null;
		try {
			return String.valueOf(LocalDate.parse(date.trim()).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** 生日（秒）到 day 时的年龄，如 "2岁3个月" */
	private static String age(String birthSeconds, LocalDate day) {
		if (empty(birthSeconds))
			return "";
		LocalDate birth = Instant.ofEpochSecond(Long.parseLong(birthSeconds)).atZone(ZoneId.systemDefault()).toLocalDate();
		if (birth.isAfter(day))
			return "";
		Period p = Period.between(birth, day);
		return p.getYears() + "岁" + p.getMonths() + "个月";
	}

	private static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	private static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
