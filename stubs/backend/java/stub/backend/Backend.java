/*
 * Stand-in for the app's backend REST server: a small in-memory replacement for tests and local
 * runs. JDK HttpServer and Gson only. API under /service/api/, files (audio, images, avatars)
 * under /files/. The catalog comes from the seed file /stub/backend/seed.json; all other state
 * lives in memory and is lost on stop.
 */
package stub.backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
  static final String PREFIX = "/service/api/", JSON = "application/json; charset=utf-8";
  static final Gson G = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

  static final class User {
    long id;
    String username, password, fullname, avatar, bio = "", mobile, gender, expireAt, social, avatarType;
    boolean verified, premium;
    byte[] avatarBytes;
    int avatarVersion;
  }

  static final class Playlist {
    long id, owner;
    String title;
    final List<Long> media = new ArrayList<>();
  }

  static final class Comment {
    long id, album, user;
    String content, at;
  }

  /** Answered as {code, errorCode, logRef, message}; message is a String or a map field -> [messages]. */
  static final class Err extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;
    final String code;
    final transient Object msg;

    Err(int status, String code, Object msg) {
      super(String.valueOf(msg), null, false, false);
      this.status = status;
      this.code = code;
      this.msg = msg;
    }
  }

  private final HttpServer server;
  private final ExecutorService pool;
  private final String host;
  private final SecureRandom rnd = new SecureRandom();
  private JsonObject seed, settings;
  private int tokenTtl = 3600, refreshTtl = 30 * 86400, logRef = 5000;
  private long nextId = 1000;
  private final Map<Long, User> users = new LinkedHashMap<>();
  private final Map<String, long[]> access = new HashMap<>(), refresh = new HashMap<>(); // token -> {user, issued}
  private final Map<String, String[]> codes = new HashMap<>(); // purpose:target -> {code, expiry}
  private final Map<String, String> lastCodes = new HashMap<>();
  private final Map<Long, String> vasTx = new HashMap<>(); // transaction -> mobile
  private final Map<String, JsonObject> channels = new LinkedHashMap<>(); // by slug
  private final Map<Long, JsonObject> albums = new LinkedHashMap<>(), media = new LinkedHashMap<>(),
      categories = new HashMap<>(), invoices = new HashMap<>();
  private final Map<Long, Map<Long, long[]>> likes = new HashMap<>(); // media -> user -> {likeId, time}
  private final Map<Long, Set<Long>> follows = new HashMap<>(); // user -> channel ids
  private final Map<Long, Long> visits = new HashMap<>();
  private final List<Comment> comments = new ArrayList<>();
  private final Map<Long, Playlist> playlists = new LinkedHashMap<>();
  private final Map<String, Integer> gifts = new HashMap<>();

  private Backend(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    host = "http://127.0.0.1:" + server.getAddress().getPort();
    loadSeed();
    pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stub-backend");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(pool);
    server.createContext(PREFIX, ex -> handle(ex, true));
    server.createContext("/files/", ex -> handle(ex, false));
    server.start();
  }

  /** Starts on 127.0.0.1; port 0 picks a free port. */
  public static Backend start(int port) {
    try {
      return new Backend(port);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public String baseUrl() { return host + PREFIX; }

  public void stop() {
    server.stop(0);
    pool.shutdownNow();
  }

  public static void main(String[] args) throws InterruptedException {
    System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    Thread.currentThread().join();
  }

  // ---- test hooks ----

  public synchronized void makePremium(String username) {
    User u = find(username);
    if (u == null) throw new IllegalArgumentException("no user " + username);
    u.premium = true;
    u.expireAt = stamp(now() + 30L * 86400_000);
  }

  /** Adds a gift code that takes discountPercent off the packages it applies to. */
  public synchronized void addGiftCode(String code, int discountPercent) { gifts.put(code, discountPercent); }

  /** The last verification/OTP code sent to this username or mobile number, or null. */
  public synchronized String lastCode(String usernameOrMobile) { return lastCodes.get(usernameOrMobile.trim().toLowerCase()); }

  /** Access-token lifetime; it applies to tokens already issued too (0 expires them all). */
  public synchronized void setTokenTtlSeconds(int seconds) { tokenTtl = seconds; }

  /** Test hook: the version numbers that GET version answers. */
  public synchronized void setVersion(int force, int regular) {
    seed.getAsJsonObject("version").addProperty("force_version", force);
    seed.getAsJsonObject("version").addProperty("regular_version", regular);
  }

  public synchronized void setRefreshTokenTtlSeconds(int seconds) { refreshTtl = seconds; }

  // ---- plumbing ----

  private final class Req {
    final String method, path, ctype, auth;
    final Map<String, String> q = new HashMap<>(), f = new HashMap<>();
    final List<String> p = new ArrayList<>();
    final byte[] raw;

    Req(HttpExchange ex) throws IOException {
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getPath().substring(PREFIX.length()).replaceAll("/+$", "");
      ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
      auth = ex.getRequestHeaders().getFirst("Authorization");
      form(ex.getRequestURI().getRawQuery(), q);
      raw = readAll(ex.getRequestBody());
      String text = new String(raw, UTF_8).trim();
      if (ctype.contains("x-www-form-urlencoded")) form(text, f);
      else if (text.startsWith("{")) {
        JsonObject o;
        try {
          o = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException x) {
          throw new Err(400, "BadRequestException", "Malformed JSON body.");
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
          JsonElement v = e.getValue();
          if (!v.isJsonNull()) f.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
      }
    }

    String s(String k) { return f.containsKey(k) ? f.get(k).trim() : ""; }

    int qi(String k, int def) { return q.containsKey(k) && lng(q.get(k)) >= 0 ? (int) lng(q.get(k)) : def; }
  }

  private void handle(HttpExchange ex, boolean api) throws IOException {
    int status = 200;
    String type = JSON;
    byte[] out;
    try {
      if (api) {
        Req r = new Req(ex);
        synchronized (this) {
          out = G.toJson(route(r)).getBytes(UTF_8);
        }
      } else {
        Object[] fl;
        synchronized (this) {
          fl = file(ex.getRequestURI().getPath().substring("/files/".length()));
        }
        type = (String) fl[0];
        out = (byte[]) fl[1];
      }
    } catch (RuntimeException e) {
      if (!(e instanceof Err)) e.printStackTrace();
      Err er = e instanceof Err ? (Err) e : new Err(500, "ServerException", String.valueOf(e));
      status = er.status;
      type = JSON;
      synchronized (this) {
        out = G.toJson(obj("code", status, "errorCode", er.code, "logRef", ++logRef, "message", er.msg)).getBytes(UTF_8);
      }
    }
    ex.getResponseHeaders().set("Content-Type", type);
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.sendResponseHeaders(status, head ? -1 : out.length);
    if (!head) try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
    ex.close();
  }

  /** Matches method and path; "{}" segments are captured into r.p. */
  private static boolean is(Req r, String method, String pattern) {
    String[] a = r.path.split("/"), b = pattern.split("/");
    if (!r.method.equals(method) || a.length != b.length) return false;
    List<String> caps = new ArrayList<>();
    for (int i = 0; i < a.length; i++) {
      if (b[i].equals("{}")) caps.add(a[i]);
      else if (!b[i].equals(a[i])) return false;
    }
    r.p.clear();
    r.p.addAll(caps);
    return true;
  }

  private Object route(Req r) {
    // accounts
    if (is(r, "POST", "auth/register")) return register(r);
    if (is(r, "POST", "auth/verification/send")) {
      User u = user(r.s("username"));
      if (u.verified) throw new Err(400, "AlreadyVerifiedException", "This account is already verified.");
      sendCode("verify:" + u.username, u.username, u);
      return obj("message", "A verification code was sent.");
    }
    if (is(r, "POST", "auth/verification/user")) {
      User u = user(r.s("username"));
      if (!takeCode("verify:" + u.username, r.s("code"))) throw badCode();
      u.verified = true;
      return tokens(u);
    }
    if (is(r, "POST", "auth/login")) {
      User u = find(r.s("username"));
      if (u == null || u.password == null || !u.password.equals(r.s("password")))
        throw new Err(403, "InvalidCredentialsException", "The username or password is incorrect.");
      if (!u.verified) throw new Err(400, "UserNotVerifiedException", "This account is not verified yet.");
      return tokens(u);
    }
    if (is(r, "POST", "auth/user/status")) {
      User v = opt(r), u = find(r.s("username"));
      return obj("is_exist", u != null && u != v);
    }
    if (is(r, "GET", "auth/user")) return userJson(me(r));
    if (is(r, "PUT", "auth/user")) return updateUser(r);
    if (is(r, "POST", "auth/avatar")) return avatar(r);
    if (is(r, "POST", "auth/change-password")) return changePassword(r);
    if (is(r, "POST", "auth/forget-password/send")) {
      User u = user(r.s("username"));
      sendCode("reset:" + u.username, r.s("username"), u);
      return obj("message", "A code was sent.");
    }
    if (is(r, "POST", "auth/forget-password")) return resetPassword(r);
    if (is(r, "POST", "auth/social/redirect/{}")) return social(r);
    if (is(r, "POST", "auth/refresh-token")) {
      long[] t = refresh.remove(r.s("refresh_token"));
      if (t == null || expired(t, refreshTtl) || !users.containsKey(t[0])) throw unauthorized();
      return tokens(users.get(t[0]));
    }
    if (is(r, "POST", "auth/register-vas")) {
      String m = r.s("mobile_number");
      if (!isMobile(m)) throw invalid("mobile_number", "Enter a mobile number like 09123456789.");
      User u = find(m);
      if (u != null && u.password != null) throw invalid("mobile_number", "This number already has an account; please log in.");
      return vasStart(m, u);
    }
    if (is(r, "POST", "vas")) {
      User u = me(r);
      if (u.mobile == null) throw invalid("mobile_number", "Add a mobile number to your profile first.");
      return vasStart(u.mobile, u);
    }
    if (is(r, "POST", "vas/verify")) {
      String m = r.s("mobile_number");
      long tx = lng(r.s("transaction_id"));
      if (!m.equals(vasTx.get(tx))) throw new Err(400, "InvalidTransactionException", "Unknown transaction for this number.");
      if (!takeCode("vas:" + tx, r.s("code"))) throw badCode();
      vasTx.remove(tx);
      User u = find(m);
      if (u == null) (u = newUser(m)).mobile = m;
      u.verified = true;
      return tokens(u);
    }
    // catalog
    if (is(r, "GET", "category")) return seed.get("categories");
    if (is(r, "GET", "version")) return seed.get("version");
    if (is(r, "GET", "ads")) {
      User v = opt(r);
      return v != null && v.premium ? obj("user", null, "advertise", null) : seed.get("ads");
    }
    if (is(r, "GET", "home")) return home(opt(r));
    if (is(r, "GET", "channel")) {
      User v = opt(r);
      List<JsonObject> all = new ArrayList<>(), special = new ArrayList<>();
      for (JsonObject c : channels.values()) {
        if (flag(c, "special")) special.add(channelJson(c, v));
        if (has(str(c, "title"), r.q.get("title"))) all.add(channelJson(c, v));
      }
      return obj("special_users", special, "all_users", page(r, "channel", all));
    }
    if (is(r, "GET", "channel/{}")) return channelJson(channel(r.p.get(0)), opt(r));
    if (is(r, "GET", "album")) return albumList(r);
    if (is(r, "GET", "album/{}")) return albumJson(album(lng(r.p.get(0))), opt(r));
    if (is(r, "GET", "media")) return mediaList(r);
    if (is(r, "GET", "search")) {
      User v = opt(r);
      String k = r.q.get("keyword");
      List<JsonObject> al = new ArrayList<>(), cl = new ArrayList<>();
      for (JsonObject a : albums.values())
        if (has(str(a, "title"), k) || has(str(channelOf(a), "title"), k)) al.add(albumJson(a, v));
      for (JsonObject c : channels.values())
        if (has(str(c, "title"), k) || has(str(c, "slug"), k)) cl.add(channelJson(c, v));
      return obj("albums", page(r, "search", al), "channels", page(r, "search", cl));
    }
    // per-user state
    if (is(r, "POST", "like/media/{}")) return like(r);
    if (is(r, "POST", "follow")) {
      User u = me(r);
      JsonObject c = channel(r.s("channel_slug"));
      follows(u).add(num(c, "id"));
      return obj("message", "Followed.", "channel", channelJson(c, u));
    }
    if (is(r, "DELETE", "follow/{}")) {
      follows(me(r)).remove(num(channel(r.p.get(0)), "id"));
      return obj("message", "Unfollowed.");
    }
    if (is(r, "GET", "follow/followings")) {
      User u = me(r);
      List<JsonObject> l = new ArrayList<>();
      for (JsonObject c : channels.values()) if (follows(u).contains(num(c, "id"))) l.add(channelJson(c, u));
      return page(r, "follow/followings", l);
    }
    if (is(r, "GET", "follow/followers")) return followers(r);
    if (is(r, "GET", "comment/album/{}")) {
      long id = num(album(lng(r.p.get(0))), "id");
      List<JsonObject> l = new ArrayList<>();
      for (Comment c : comments) if (c.album == id) l.add(commentJson(c));
      return page(r, "comment/album/" + id, l);
    }
    if (is(r, "POST", "comment")) return postComment(r);
    if (is(r, "GET", "playlist")) {
      User u = me(r);
      List<JsonObject> l = new ArrayList<>();
      for (Playlist p : playlists.values()) if (p.owner == u.id) l.add(playlistJson(p, u));
      return page(r, "playlist", l);
    }
    if (is(r, "POST", "playlist")) {
      User u = me(r);
      String t = r.s("title");
      if (t.isEmpty() || t.length() > 100) throw invalid("title", "The title must have 1 to 100 characters.");
      Playlist p = new Playlist();
      p.id = id();
      p.owner = u.id;
      p.title = t;
      playlists.put(p.id, p);
      return playlistJson(p, u);
    }
    if (is(r, "DELETE", "playlist/{}")) {
      playlists.remove(ownPlaylist(me(r), lng(r.p.get(0))).id);
      return obj("message", "Deleted.");
    }
    if (is(r, "POST", "playlist/media")) {
      User u = me(r);
      Playlist p = ownPlaylist(u, lng(r.s("playlist_id")));
      long m = num(media(lng(r.s("media_id"))), "id");
      int max = settings.get("playlist_max_media").getAsInt();
      if (!p.media.contains(m)) {
        if (p.media.size() >= max)
          throw new Err(400, "PlaylistMediaReachToMaximumException", "A playlist holds at most " + max + " items.");
        p.media.add(m);
      }
      return playlistJson(p, u);
    }
    if (is(r, "DELETE", "playlist/{}/media/{}")) {
      User u = me(r);
      Playlist p = ownPlaylist(u, lng(r.p.get(0)));
      if (!p.media.remove(Long.valueOf(lng(r.p.get(1))))) throw notFound("This item is not in the playlist.");
      return playlistJson(p, u);
    }
    // payment
    if (is(r, "GET", "package")) return page(r, "package", packages(r.q.get("market")));
    if (is(r, "GET", "gift-code/{}")) {
      String code = r.p.get(0);
      int pct = gift(code, 404);
      List<JsonObject> l = new ArrayList<>();
      for (JsonObject p : packages(null)) l.add(discounted(p, pct));
      return obj("code", 200, "gift_code", code.matches("\\d{1,9}") ? Integer.parseInt(code) : 0,
          "message", "Gift code accepted: " + pct + "% off.", "package_list", l);
    }
    if (is(r, "POST", "invoice")) return invoice(r);
    if (is(r, "POST", "cafe-bazar/callback")) {
      User u = me(r);
      JsonObject inv = invoices.get(lng(r.s("invoice_id")));
      if (inv == null || num(inv, "user_id") != u.id) throw new Err(404, "InvoiceNotFoundException", "No such invoice.");
      Map<String, List<String>> e = new LinkedHashMap<>();
      if (r.s("token").isEmpty()) add(e, "token", "The purchase token is required.");
      if (!r.s("package_key").equals(str(inv, "package_key"))) add(e, "package_key", "It does not match the invoice.");
      check(e);
      inv.addProperty("purchase_token", r.s("token")); // recorded only: the user stays unpaid
      return obj("message", "Purchase received; it is activated once the store confirms it.");
    }
    throw notFound("No route for " + r.method + " " + r.path);
  }

  private Object[] file(String p) {
    if (p.startsWith("img/")) return new Object[]{"image/png", PNG};
    if (p.startsWith("avatar/")) {
      User u = users.get(lng(p.split("/")[1]));
      if (u == null || u.avatarBytes == null) throw notFound("No avatar.");
      return new Object[]{u.avatarType, u.avatarBytes};
    }
    if (!p.endsWith(".mp3")) throw notFound("No such file.");
    long id = num(media(lng(p.substring(0, p.length() - 4))), "id");
    visits.merge(id, 1L, Long::sum);
    return new Object[]{"audio/mpeg", mp3(id)};
  }

  // ---- accounts ----

  private Object register(Req r) {
    String name = r.s("username").toLowerCase(), pw = r.s("password");
    Map<String, List<String>> e = new LinkedHashMap<>();
    if (!name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && !isMobile(name))
      add(e, "username", "Enter an e-mail address or a mobile number like 09123456789.");
    if (pw.length() < 6) add(e, "password", "The password must have at least 6 characters.");
    User u = find(name);
    if (u != null && u.verified) add(e, "username", "This username is already taken.");
    check(e);
    if (u == null) u = newUser(name);
    if (isMobile(name)) u.mobile = name;
    u.password = pw;
    sendCode("verify:" + u.username, u.username, u);
    return obj("message", "A verification code was sent.", "username", u.username);
  }

  private Object updateUser(Req r) {
    User u = me(r);
    Map<String, List<String>> e = new LinkedHashMap<>();
    String name = r.f.get("username"), mob = r.s("mobile_number"), g = r.s("gender");
    if (name != null) {
      User o = find(name = name.trim().toLowerCase());
      if (!name.matches("[a-z0-9_.@+-]{3,64}")) add(e, "username", "Use 3 to 64 letters, digits or . _ @ + -");
      else if (o != null && o != u) add(e, "username", "This username is already taken.");
    }
    if (!mob.isEmpty()) {
      User o = find(mob);
      if (!isMobile(mob)) add(e, "mobile_number", "Enter a mobile number like 09123456789.");
      else if (o != null && o != u) add(e, "mobile_number", "This mobile number is already in use.");
    }
    if (!g.isEmpty() && !g.equals("man") && !g.equals("woman")) add(e, "gender", "Use man or woman.");
    check(e);
    if (name != null) u.username = name;
    if (!mob.isEmpty()) u.mobile = mob;
    if (!g.isEmpty()) u.gender = g;
    if (r.f.containsKey("fullname")) u.fullname = r.s("fullname").isEmpty() ? null : r.s("fullname");
    if (r.f.containsKey("bio")) u.bio = r.s("bio");
    return userJson(u);
  }

  /** Multipart field "avatar"; the bytes are served back at /files/avatar/{user}/{version}. */
  private Object avatar(Req r) {
    User u = me(r);
    int b = r.ctype.indexOf("boundary=");
    String delim = b < 0 ? null : "--" + r.ctype.substring(b + 9).split(";")[0].replace("\"", "").trim();
    // ISO-8859-1 maps bytes 1:1, so a part can be cut out of the text and turned back into bytes.
    if (delim != null) for (String part : new String(r.raw, ISO_8859_1).split(Pattern.quote(delim))) {
      int h = part.indexOf("\r\n\r\n");
      if (h < 0 || !Pattern.compile("[;\\s]name=\"avatar\"").matcher(part.substring(0, h)).find()) continue;
      String body = part.substring(h + 4).replaceAll("\r\n$", "");
      if (body.isEmpty()) break;
      Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(part.substring(0, h));
      u.avatarType = m.find() ? m.group(1).trim() : "image/jpeg";
      u.avatarBytes = body.getBytes(ISO_8859_1);
      u.avatar = host + "/files/avatar/" + u.id + "/" + (++u.avatarVersion);
      return userJson(u);
    }
    throw invalid("avatar", "An image file in the multipart field \"avatar\" is required.");
  }

  private Object changePassword(Req r) {
    User u = me(r);
    Map<String, List<String>> e = new LinkedHashMap<>();
    if (u.password != null && !u.password.equals(r.s("old_password")))
      add(e, "old_password", "The current password is incorrect.");
    String np = r.f.containsKey("new_password") ? r.s("new_password") : r.s("password");
    if (np.length() < 6) // the app reads this error under "password"
      for (String k : new String[]{"password", "new_password"}) add(e, k, "The new password must have at least 6 characters.");
    check(e);
    u.password = np;
    return tokens(u);
  }

  private Object resetPassword(Req r) {
    User u = find(r.s("username"));
    Map<String, List<String>> e = new LinkedHashMap<>();
    if (u == null) add(e, "username", "No account has this username.");
    if (r.s("password").length() < 6) add(e, "password", "The password must have at least 6 characters.");
    if (e.isEmpty() && !takeCode("reset:" + u.username, r.s("code"))) add(e, "code", "The code is incorrect or has expired.");
    check(e);
    u.password = r.s("password");
    u.verified = true;
    return tokens(u);
  }

  /** Any non-empty token is accepted; the same provider and token always give the same user. */
  private Object social(Req r) {
    String prov = r.p.get(0).toLowerCase(), t = r.s("token").isEmpty() ? r.s("id_token") : r.s("token");
    if (t.isEmpty()) throw invalid("token", "The token is required.");
    String key = prov + ":" + sha(t);
    for (User u : users.values()) if (key.equals(u.social)) return tokens(u);
    User u = newUser(prov + "-" + sha(t).substring(0, 10) + "@users.invalid");
    u.social = key;
    u.verified = true;
    u.fullname = prov + " user";
    return tokens(u);
  }

  private Object vasStart(String mobile, User u) {
    long tx = id();
    vasTx.put(tx, mobile);
    sendCode("vas:" + tx, mobile, u);
    return obj("message", "A code was sent.", "result", obj("transaction_id", tx));
  }

  private JsonObject tokens(User u) {
    String a = token(), f = token();
    access.put(a, new long[]{u.id, now()});
    refresh.put(f, new long[]{u.id, now()});
    return obj("access_token", a, "refresh_token", f, "token_type", "Bearer", "expires_in", tokenTtl);
  }

  /** The user of the Bearer token, or null without one; a bad or expired token answers 401. */
  private User opt(Req r) {
    if (r.auth == null || !r.auth.startsWith("Bearer ")) return null;
    String t = r.auth.substring(7).trim();
    long[] v = access.get(t);
    if (v != null && !expired(v, tokenTtl) && users.containsKey(v[0])) return users.get(v[0]);
    access.remove(t);
    throw unauthorized();
  }

  private User me(Req r) {
    User u = opt(r);
    if (u == null) throw unauthorized();
    return u;
  }

  private boolean expired(long[] t, int ttl) { return now() - t[1] >= ttl * 1000L; }

  /** Makes a 4-digit code valid for 10 minutes and "sends" it by printing CODE <target> <code>. */
  private void sendCode(String key, String shown, User u) {
    String c = String.format(Locale.ROOT, "%04d", rnd.nextInt(10000));
    codes.put(key, new String[]{c, String.valueOf(now() + 600_000)});
    lastCodes.put(shown.toLowerCase(), c);
    if (u != null) lastCodes.put(u.username, c);
    if (u != null && u.mobile != null) lastCodes.put(u.mobile, c);
    System.out.println("CODE " + shown + " " + c);
    System.out.flush();
  }

  private boolean takeCode(String key, String code) {
    String[] c = codes.get(key);
    if (c == null || Long.parseLong(c[1]) < now() || !c[0].equals(code)) return false;
    codes.remove(key);
    return true;
  }

  /** By username or mobile number, ignoring case. */
  private User find(String name) {
    String n = name == null ? "" : name.trim().toLowerCase();
    for (User u : users.values()) if (!n.isEmpty() && (n.equals(u.username) || n.equals(u.mobile))) return u;
    return null;
  }

  private User user(String name) {
    User u = find(name);
    if (u == null) throw new Err(404, "UserNotFoundException", "No account has this username.");
    return u;
  }

  private User newUser(String name) {
    User u = new User();
    u.id = id();
    u.username = name.toLowerCase();
    users.put(u.id, u);
    return u;
  }

  private JsonObject userJson(User u) {
    return obj("id", u.id, "username", u.username, "fullname", u.fullname, "avatar", u.avatar, "bio", u.bio,
        "mobile_number", u.mobile, "gender", u.gender, "is_premium", u.premium, "expire_at", u.expireAt,
        "following_count", follows(u).size());
  }

  private static JsonObject publicUser(User u) {
    return u == null ? null : obj("id", u.id, "username", u.username, "fullname", u.fullname, "avatar", u.avatar);
  }

  // ---- catalog ----

  /** From the classpath, else from the file named by -Dstub.backend.seed or the repository path. */
  private void loadSeed() throws IOException {
    InputStream in = Backend.class.getResourceAsStream("/stub/backend/seed.json");
    if (in == null) in = new FileInputStream(System.getProperty("stub.backend.seed", "stubs/backend/resources/stub/backend/seed.json"));
    try (InputStream i = in) {
      seed = JsonParser.parseString(new String(readAll(i), UTF_8).replace("{host}", host)).getAsJsonObject();
    }
    settings = seed.getAsJsonObject("settings");
    for (JsonElement e : seed.getAsJsonArray("users")) {
      JsonObject o = e.getAsJsonObject();
      User u = newUser(str(o, "username"));
      u.password = str(o, "password");
      u.fullname = str(o, "fullname");
      u.verified = true;
      if (flag(o, "premium")) makePremium(u.username);
    }
    for (Map.Entry<String, JsonElement> kind : seed.getAsJsonObject("categories").entrySet())
      for (JsonElement e : kind.getValue().getAsJsonArray()) categories.put(num((JsonObject) e, "id"), (JsonObject) e);
    for (JsonElement e : seed.getAsJsonArray("channels")) channels.put(str((JsonObject) e, "slug"), (JsonObject) e);
    for (JsonElement e : seed.getAsJsonArray("albums")) albums.put(num((JsonObject) e, "id"), (JsonObject) e);
    for (JsonElement e : seed.getAsJsonArray("media")) media.put(num((JsonObject) e, "id"), (JsonObject) e);
    for (JsonElement e : seed.getAsJsonArray("playlists")) {
      JsonObject o = e.getAsJsonObject();
      Playlist p = new Playlist();
      p.id = num(o, "id");
      p.title = str(o, "title");
      p.owner = user(str(o, "owner")).id;
      for (JsonElement m : o.getAsJsonArray("media")) p.media.add(m.getAsLong());
      playlists.put(p.id, p);
    }
  }

  private JsonObject channel(String slug) { return found(channels.get(slug), "channel"); }

  private JsonObject album(long id) { return found(albums.get(id), "album"); }

  private JsonObject media(long id) { return found(media.get(id), "media"); }

  private static JsonObject found(JsonObject o, String what) {
    if (o == null) throw notFound("No such " + what + ".");
    return o;
  }

  private JsonObject channelOf(JsonObject album) { return channels.get(str(album, "channel")); }

  private long ownerId(JsonObject channel) {
    User u = find(str(channel, "owner"));
    return u == null ? 0 : u.id;
  }

  /** Non-VIP albums are open to all; VIP ones only to premium users. */
  private static boolean canPlay(JsonObject album, User v) { return !flag(album, "is_vip") || (v != null && v.premium); }

  private static JsonObject fillChannel(JsonObject o) {
    for (String k : new String[]{"bio", "cover_url", "channel_url", "created_at", "itunes_category", "social_instagram",
        "social_telegram", "social_twitter", "social_website", "source", "type"})
      if (!o.has(k)) o.addProperty(k, "");
    return o;
  }

  private JsonObject channelJson(JsonObject c, User v) {
    JsonObject o = fillChannel(c.deepCopy());
    long id = num(c, "id");
    int followers = 0, count = 0;
    for (Set<Long> s : follows.values()) if (s.contains(id)) followers++;
    for (JsonObject a : albums.values()) if (channelOf(a) == c) count++;
    o.remove("owner");
    o.remove("special");
    o.addProperty("owner_id", ownerId(c));
    o.addProperty("channel_url", host + "/channel/" + str(c, "slug"));
    o.addProperty("followers_count", followers);
    o.addProperty("album_count", count);
    o.addProperty("is_followed", v != null && follows(v).contains(id));
    return o;
  }

  private JsonObject albumJson(JsonObject a, User v) {
    long id = num(a, "id"), dur = 0, n = 0;
    for (JsonObject m : media.values()) if (num(m, "album") == id) {
      dur += num(m, "duration");
      n++;
    }
    return obj("id", id, "title", str(a, "title"), "cover_url", str(a, "cover_url"), "content", str(a, "content"),
        "is_vip", flag(a, "is_vip"), "has_access", canPlay(a, v), "duration", dur, "duration_detail", hms(dur),
        "media_count", n, "category", categories.get(num(a, "category")),
        "channel", channelJson(channelOf(a), v), "url", host + "/album/" + id);
  }

  /** A media's url is given only when the viewer may play it. */
  private JsonObject mediaJson(JsonObject m, User v) {
    long id = num(m, "id");
    JsonObject a = albums.get(num(m, "album"));
    boolean ok = canPlay(a, v);
    Map<Long, long[]> l = likes(id);
    return obj("id", id, "title", str(m, "title"), "album_id", num(a, "id"), "duration", num(m, "duration"),
        "duration_detail", hms(num(m, "duration")), "price", flag(a, "is_vip") ? num(a, "price") : 0,
        "has_access", ok, "url", ok ? host + "/files/" + id + ".mp3" : null,
        "visit_count", visits.getOrDefault(id, 0L), "like_cnt", l.size(), "is_liked", v != null && l.containsKey(v.id),
        "user_id", ownerId(channelOf(a)), "album", albumJson(a, v), "channel", channelJson(channelOf(a), v));
  }

  private JsonObject playlistJson(Playlist p, User v) {
    Set<String> covers = new LinkedHashSet<>();
    boolean ok = true;
    for (Long id : p.media) {
      JsonObject a = albums.get(num(media.get(id), "album"));
      if (covers.size() < 4) covers.add(str(a, "cover_url"));
      ok &= canPlay(a, v);
    }
    return obj("id", p.id, "title", p.title, "media_count", p.media.size(), "has_access", ok,
        "cover_urls", covers, "user", publicUser(users.get(p.owner)));
  }

  private JsonObject commentJson(Comment c) {
    return obj("id", c.id, "content", c.content, "created_at", c.at, "user_id", c.user, "user", publicUser(users.get(c.user)));
  }

  private Object home(User v) {
    JsonArray out = new JsonArray();
    for (JsonElement e : seed.getAsJsonArray("home")) {
      JsonObject s = e.getAsJsonObject();
      String type = str(s, "type");
      JsonArray data = new JsonArray();
      if (s.has("banners")) data = s.getAsJsonArray("banners");
      else if (type.equals("CHANNEL")) for (JsonElement x : s.getAsJsonArray("channels"))
        data.add(channelJson(channel(x.getAsString()), v));
      else if (type.equals("PLAY_LIST")) for (JsonElement x : s.getAsJsonArray("playlists")) {
        if (playlists.containsKey(x.getAsLong())) data.add(playlistJson(playlists.get(x.getAsLong()), v));
      }
      else for (JsonObject a : homeAlbums(s, v)) data.add(albumJson(a, v));
      out.add(obj("type", type, "title", str(s, "title"), "scope", s.has("scope") ? str(s, "scope") : null,
          "sort_direction", s.has("sort_direction") ? str(s, "sort_direction") : null, "data", data));
    }
    return obj("homepage", out);
  }

  /** TREND ranks by likes plus plays; SUGGESTION prefers followed channels; others by category or ids. */
  private List<JsonObject> homeAlbums(JsonObject s, User v) {
    List<JsonObject> l = new ArrayList<>();
    String type = str(s, "type");
    if (type.equals("TREND")) {
      Map<Long, Long> score = new HashMap<>();
      for (JsonObject m : media.values()) {
        long id = num(m, "id");
        score.merge(num(m, "album"), visits.getOrDefault(id, 0L) + likes(id).size(), Long::sum);
      }
      l.addAll(albums.values());
      l.sort((a, b) -> Long.compare(score.getOrDefault(num(b, "id"), 0L), score.getOrDefault(num(a, "id"), 0L)));
      return l.subList(0, Math.min(l.size(), s.has("limit") ? (int) num(s, "limit") : 10));
    }
    if (type.equals("SUGGESTION") && v != null)
      for (JsonObject a : albums.values()) if (follows(v).contains(num(channelOf(a), "id"))) l.add(a);
    if (!l.isEmpty()) return l;
    if (s.has("category")) {
      for (JsonObject a : albums.values()) if (num(a, "category") == num(s, "category")) l.add(a);
      if ("desc".equals(str(s, "sort_direction"))) Collections.reverse(l);
    } else if (s.has("albums")) for (JsonElement x : s.getAsJsonArray("albums")) l.add(album(x.getAsLong()));
    return l;
  }

  /** Filters: category_id, channel_id (id or slug), podcaster (channel slug or title part), title, keyword, scope all|vip|free. */
  private Object albumList(Req r) {
    User v = opt(r);
    String cat = r.q.get("category_id"), ch = r.q.get("channel_id"), pod = r.q.get("podcaster"), scope = r.q.get("scope"),
        k = r.q.get("keyword");
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject a : albums.values()) {
      JsonObject c = channelOf(a);
      if (cat != null && !cat.equals(str(a, "category"))) continue;
      if (ch != null && !ch.equals(str(c, "id")) && !ch.equalsIgnoreCase(str(c, "slug"))) continue;
      if (pod != null && !has(str(c, "title"), pod) && !pod.equalsIgnoreCase(str(c, "slug"))) continue;
      if (!has(str(a, "title"), r.q.get("title")) || !has(str(a, "title"), k) && !has(str(c, "title"), k)) continue;
      if ("vip".equals(scope) && !flag(a, "is_vip") || "free".equals(scope) && flag(a, "is_vip")) continue;
      out.add(albumJson(a, v));
    }
    if ("desc".equalsIgnoreCase(r.q.get("sort_direction"))) Collections.reverse(out);
    return page(r, "album", out);
  }

  /** By playlist_id (in playlist order), else by album_id and/or user_id (the channel owner). */
  private Object mediaList(Req r) {
    User v = opt(r);
    String al = r.q.get("album_id"), pl = r.q.get("playlist_id"), us = r.q.get("user_id");
    List<JsonObject> out = new ArrayList<>();
    if (pl != null) {
      Playlist p = playlists.get(lng(pl));
      if (p == null) throw notFound("No such playlist.");
      for (Long id : p.media) out.add(mediaJson(media.get(id), v));
    } else {
      if (al != null) album(lng(al));
      for (JsonObject m : media.values()) {
        JsonObject a = albums.get(num(m, "album"));
        if ((al == null || lng(al) == num(a, "id")) && (us == null || lng(us) == ownerId(channelOf(a))))
          out.add(mediaJson(m, v));
      }
    }
    return page(r, "media", out);
  }

  // ---- per-user state ----

  private Set<Long> follows(User u) { return follows.computeIfAbsent(u.id, k -> new LinkedHashSet<>()); }

  private Map<Long, long[]> likes(long media) { return likes.computeIfAbsent(media, k -> new LinkedHashMap<>()); }

  /** Toggles; type is "like" after liking and "unlike" after taking the like back. */
  private Object like(Req r) {
    User u = me(r);
    long id = num(media(lng(r.p.get(0))), "id");
    long[] e = likes(id).remove(u.id);
    boolean liked = e == null;
    if (liked) likes(id).put(u.id, e = new long[]{id(), now()});
    return obj("id", e[0], "album_id", num(media.get(id), "album"), "media_id", id, "user_id", u.id,
        "type", liked ? "like" : "unlike", "created_at", stamp(e[1]), "updated_at", stamp(now()));
  }

  /** Users who follow a channel this user owns, each in the channel shape. */
  private Object followers(Req r) {
    User u = me(r);
    Set<Long> mine = new HashSet<>();
    for (JsonObject c : channels.values()) if (ownerId(c) == u.id) mine.add(num(c, "id"));
    List<JsonObject> l = new ArrayList<>();
    for (User x : users.values())
      if (x != u && !Collections.disjoint(follows(x), mine))
        l.add(fillChannel(obj("id", x.id, "slug", x.username, "title", x.fullname == null ? x.username : x.fullname,
            "cover_url", x.avatar == null ? "" : x.avatar, "bio", x.bio, "type", "user", "owner_id", x.id,
            "followers_count", 0, "album_count", 0, "is_followed", false)));
    return page(r, "follow/followers", l);
  }

  private Object postComment(Req r) {
    User u = me(r);
    Map<String, List<String>> e = new LinkedHashMap<>();
    if (!albums.containsKey(lng(r.s("album_id")))) add(e, "album_id", "No such album.");
    if (r.s("content").isEmpty() || r.s("content").length() > 1000) add(e, "content", "The comment must have 1 to 1000 characters.");
    check(e);
    Comment c = new Comment();
    c.id = id();
    c.album = lng(r.s("album_id"));
    c.user = u.id;
    c.content = r.s("content");
    c.at = stamp(now());
    comments.add(c);
    return commentJson(c);
  }

  private Playlist ownPlaylist(User u, long id) {
    Playlist p = playlists.get(id);
    if (p == null) throw notFound("No such playlist.");
    if (p.owner != u.id) throw new Err(403, "ForbiddenException", "This playlist belongs to someone else.");
    return p;
  }

  // ---- payment ----

  /** The seed's list for the market; no market means "default"; an unknown market has none. */
  private List<JsonObject> packages(String market) {
    JsonElement l = seed.getAsJsonObject("packages").get(market == null || market.isEmpty() ? "default" : market);
    List<JsonObject> out = new ArrayList<>();
    if (l != null) for (JsonElement e : l.getAsJsonArray()) out.add(e.getAsJsonObject().deepCopy());
    return out;
  }

  private int gift(String code, int status) {
    if (!gifts.containsKey(code)) throw new Err(status, "GiftCodeNotFoundException", "This gift code is not valid.");
    return gifts.get(code);
  }

  private static JsonObject discounted(JsonObject p, int pct) {
    long price = num(p, "price");
    p.addProperty("old_price", price);
    p.addProperty("price", price - price * pct / 100);
    p.addProperty("discount", pct);
    return p;
  }

  private Object invoice(Req r) {
    User u = me(r);
    String market = r.q.get("market"), gift = r.s("gift_code");
    JsonObject pk = null;
    for (JsonObject p : packages(market)) if (str(p, "id").equals(r.s("package_id"))) pk = p;
    if (pk == null) throw invalid("package_id", "No such package in this market.");
    int pct = gift.isEmpty() ? 0 : gift(gift, 400);
    long price = num(pk, "price"), amount = price - price * pct / 100, vat = amount * num(settings, "vat_percent") / 100, id = id();
    JsonObject inv = obj("id", id, "package_id", num(pk, "id"), "package_key", pk.has("package_key") ? str(pk, "package_key") : null,
        "amount", "" + amount, "vat", "" + vat, "total", "" + (amount + vat), "paid", false, "market", market,
        "gift_code", gift.isEmpty() ? null : gift, "user_id", u.id);
    invoices.put(id, inv);
    return inv;
  }

  // ---- helpers ----

  /** The BaseListModel page; query page (from 1) and perPage (or per_page), default from the seed. */
  private JsonObject page(Req r, String path, List<JsonObject> all) {
    int per = Math.max(1, Math.min(500, r.qi("perPage", r.qi("per_page", (int) num(settings, "per_page"))))),
        page = Math.max(1, r.qi("page", 1)), total = all.size(), last = Math.max(1, (total + per - 1) / per),
        from = Math.min(total, (page - 1) * per), to = Math.min(total, from + per);
    String url = host + PREFIX + path + "?page=";
    return obj("data", new ArrayList<>(all.subList(from, to)), "current_page", page, "first_page_url", url + 1,
        "from", from < to ? from + 1 : 0, "last_page", last, "last_page_url", url + last,
        "next_page_url", page < last ? url + (page + 1) : null, "path", host + PREFIX + path, "per_page", per,
        "prev_page_url", page > 1 ? url + (page - 1) : null, "to", from < to ? to : 0, "total", total);
  }

  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2)
      o.add((String) kv[i], kv[i + 1] instanceof Collection ? G.toJsonTree(new ArrayList<>((Collection<?>) kv[i + 1])) : G.toJsonTree(kv[i + 1]));
    return o;
  }

  static String str(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString(); }

  static long num(JsonObject o, String k) { return str(o, k).isEmpty() ? 0 : o.get(k).getAsLong(); }

  static boolean flag(JsonObject o, String k) { return !str(o, k).isEmpty() && o.get(k).getAsBoolean(); }

  static boolean has(String s, String k) { return k == null || s.toLowerCase().contains(k.trim().toLowerCase()); }

  static long lng(String s) {
    try {
      return Long.parseLong(s.trim());
    } catch (RuntimeException e) {
      return -1;
    }
  }

  static boolean isMobile(String s) { return s.matches("09\\d{9}"); }

  static void add(Map<String, List<String>> e, String k, String m) { e.computeIfAbsent(k, x -> new ArrayList<>()).add(m); }

  static void check(Map<String, List<String>> e) { if (!e.isEmpty()) throw new Err(422, "ValidationException", e); }

  static Err invalid(String k, String m) {
    Map<String, List<String>> e = new LinkedHashMap<>();
    add(e, k, m);
    return new Err(422, "ValidationException", e);
  }

  static Err notFound(String m) { return new Err(404, "NotFoundException", m); }

  static Err unauthorized() { return new Err(401, "UnauthorizedException", "Unauthenticated."); }

  static Err badCode() { return new Err(400, "InvalidCodeException", "The code is incorrect or has expired."); }

  private long id() { return nextId++; }

  private String token() {
    byte[] b = new byte[24];
    rnd.nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  static long now() { return System.currentTimeMillis(); }

  static String stamp(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(ms)); }

  static String hms(long s) {
    return s >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
  }

  static String sha(String s) {
    try {
      return String.format(Locale.ROOT, "%064x", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8))));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono), under a second; the length varies by id. */
  static byte[] mp3(long id) {
    int n = 24 + (int) (id % 8), len = 417;
    byte[] b = new byte[n * len];
    for (int i = 0; i < b.length; i += len) {
      b[i] = (byte) 0xFF;
      b[i + 1] = (byte) 0xFB;
      b[i + 2] = (byte) 0x90;
      b[i + 3] = (byte) 0xC4;
    }
    return b;
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
    return o.toByteArray();
  }

  static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
    if (s != null) for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
    }
  }
}
