/*
 * Stand-in for the app's server, which can't be had here: the "yop" phone server (/yop/phone/...),
 * the message servers behind the Appmsgsrv8094 REST client (/getTenantList, /login, ...), the contact
 * server (/app/client/device/...), the attendance server and the file server. A small HTTP server
 * on 127.0.0.1 (JDK com.sun.net.httpserver) that does the work from server-data.json beside it; what
 * requests change is kept in memory until stop().
 */
package com.rallato.srig.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {

    /** One handler method per path (see the route table below). */
    interface Route {
        Object handle(Call c) throws Exception;
    }

    static final String EXPIRED = "会话超时，请重新登录";
    static final int RET_OK = 0;
    static final int RET_FAIL = 1;
    static final int RET_TOKEN_EXPIRED = 65533;
    static final int RET_AUTH_FAILED = 65539;
    /** The port picked by the first start(0) of this JVM, re-used by later start(0) calls. */
    static final String PORT_PROPERTY = "srig.server.port";

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();

    static {
        // yop phone server: form POST, reply {succeed, msg, data} (custom/comm/okhttp/Request and callers)
        route("/yop/phone/login/validateInit", AppServer::validateInit);
        route("/yop/phone/emailAndSms/sendValidateCodeByType", AppServer::sendValidateCodeByType);
        route("/yop/phone/emailAndSms/checkValidateCode", AppServer::checkValidateCode);
        route("/yop/phone/commonValidate/ifPhoneCodeExist", AppServer::ifPhoneCodeExist);
        route("/yop/phone/commonValidate/ifEmailCodeExist", AppServer::ifEmailCodeExist);
        route("/yop/phone/commonValidate/ifCompanyCodeExist", AppServer::ifCompanyCodeExist);
        route("/yop/phone/commonValidate/ifPromotionCodeValid", AppServer::ifPromotionCodeValid);
        route("/yop/phone/register/getIndustrList", AppServer::getIndustrList);
        route("/yop/phone/register/getOnShopApps", AppServer::getOnShopApps);
        route("/yop/phone/register/doPhoneRegister", AppServer::doPhoneRegister);
        route("/yop/phone/login/findPwd/resetPwd", AppServer::resetPwd);
        route("/yop/phone/login/initRetsetPassword", AppServer::initRetsetPassword);
        route("/yop/phone/mine/accountAndSafe/bindPhone", AppServer::bindPhone);
        route("/yop/phone/mine/accountAndSafe/bindEmail", AppServer::bindEmail);
        route("/yop/phone/mine/accountAndSafe/changePwd", AppServer::changePwd);
        route("/yop/phone/mine/personalInfoEdit", AppServer::personalInfoEdit);
        route("/yop/phone/suggestion/save", AppServer::saveSuggestion);
        route("/yop/phone/cardScanning/scan", AppServer::scanCard);
        route("/yop/phone/file/upload", AppServer::upload);
        route("/yop/phone/mobileNews/load", AppServer::newsLoad);
        route("/yop/phone/mobileNews/getRongyunToken", AppServer::getRongyunToken);
        route("/yop/phone/contactList/getCategoryTree", AppServer::getCategoryTree);
        route("/yop/phone/explore/getExploreUser", AppServer::getExploreUser);
        // IM groups: JSON body, reply {code:200, result}
        route("/yop/phone/sealTalkAndroid/user/groups", AppServer::userGroups);
        route("/yop/phone/sealTalkAndroid/user", AppServer::imUser);
        route("/yop/phone/sealTalkAndroid/group/create", AppServer::groupCreate);
        route("/yop/phone/sealTalkAndroid/group", AppServer::groupInfo);
        route("/yop/phone/sealTalkAndroid/group/members", AppServer::groupMembers);
        route("/yop/phone/sealTalkAndroid/group/add", AppServer::groupAdd);
        route("/yop/phone/sealTalkAndroid/group/kick", AppServer::groupKick);
        route("/yop/phone/sealTalkAndroid/group/dismiss", AppServer::groupDismiss);
        route("/yop/phone/sealTalkAndroid/group/quit", AppServer::groupQuit);
        route("/yop/phone/sealTalkAndroid/group/update", AppServer::groupUpdate);
        // attendance (form POST)
        route("/attendance/phone/record/status", AppServer::signStatus);
        route("/attendance/phone/record/sign", AppServer::sign);
        route("/attendance/phone/orbit/createOrbit", AppServer::createOrbit);
        // contact server: JSON {BaseRequest, orgid?, categoryId?}, reply {BaseResponse:{Ret}, ...}
        route("/app/client/device/getColleague", AppServer::getColleague);
        route("/app/client/device/getContacts", AppServer::getContacts);
        route("/app/client/device/getPersonal", AppServer::getPersonal);
        route("/app/client/device/getOrgUserList", AppServer::getOrgUserList);
        route("/app/client/device/getDeptTree", AppServer::getDeptTree);
        // Appmsgsrv8094 REST client: rootUrl + "/<methodName>", DTO field names as they are
        route("/getTenantList", AppServer::getTenantList);
        route("/login", AppServer::login);
        route("/getMember", AppServer::getMember);
        route("/checkUpdate", AppServer::checkUpdate);
        route("/addOrRemoveContact", AppServer::addOrRemoveContact);
        route("/getWelcomeImg", AppServer::getWelcomeImg);
        // GET /file/<id>/<name> is answered by file() (any path under /file/)
    }

    static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    static final ObjectMapper M = new ObjectMapper();
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Random RANDOM = new Random();
    static final Object LOCK = new Object();

    static HttpServer server;
    static ExecutorService executor;
    static boolean verbose;
    /** The state: a fresh copy of server-data.json at each start(), changed by the requests. */
    static ObjectNode data;
    static final Map<String, Session> SESSIONS = new HashMap<String, Session>();
    static final Map<String, Code> CODES = new HashMap<String, Code>();
    static final Map<String, String> OUTBOX = new HashMap<String, String>();
    static final Map<String, Upload> UPLOADS = new HashMap<String, Upload>();

    static final class Session {
        String token, uid, tenantId;
        long expires;
    }

    static final class Code {
        String to, code;
        long expires;
    }

    static final class Upload {
        String name, type;
        byte[] bytes;
    }

    /** A reply that is not JSON. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    // ------------------------------------------------------------------ start / stop

    /**
     * Starts the server on 127.0.0.1 (port 0 = a free port; within one JVM the port picked first is
     * tried again) with a fresh copy of the data. Returns the port.
     */
    public static synchronized int start(int port) {
        stop();
        try {
            InputStream in = AppServer.class.getResourceAsStream("server-data.json");
            data = (ObjectNode) M.readTree(in);
            in.close();
            SESSIONS.clear();
            CODES.clear();
            OUTBOX.clear();
            UPLOADS.clear();
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            String last = System.getProperty(PORT_PROPERTY);
            // With port 0, the port stored by an earlier start(0) in this JVM is tried first, so
            // the app keeps one server address across restarts; if it is taken, a fresh free port
            // is bound and stored instead.
            int want = port == 0 && last != null ? Integer.parseInt(last) : port;
            try {
                server = HttpServer.create(new InetSocketAddress(loopback, want), 0);
            } catch (BindException e) {
                if (port != 0) {
                    throw e;
                }
                server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            }
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AppServer");
                    t.setDaemon(true);
                    return t;
                }
            });
            server.setExecutor(executor);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            server.start();
            // (im) the RongCloud stand-in delivers a group's messages to the group's current members
            io.rong.imlib.IMCloud.setGroupDirectory(new io.rong.imlib.IMCloud.GroupDirectory() {
                @Override
                public java.util.Collection<String> members(String groupId) {
                    synchronized (LOCK) {
                        // Gives null for an unknown group; the id list is a new copy built under
                        // LOCK, so later member changes do not alter a list already handed out.
                        JsonNode g = data == null ? null : group(groupId);
                        if (g == null) {
                            return null;
                        }
                        List<String> ids = new ArrayList<String>();
                        for (JsonNode id : g.path("members")) {
                            ids.add(id.asText());
                        }
                        return ids;
                    }
                }
            });
            int bound = server.getAddress().getPort();
            if (port == 0) {
                System.setProperty(PORT_PROPERTY, String.valueOf(bound));
            }
            return bound;
        } catch (IOException e) {
            throw new IllegalStateException("AppServer could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            // data and the maps stay as they are until the next start() replaces them; port()
            // gives -1 from here on.
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The SMS/e-mail outbox: the last validation code "sent" to that phone number or address. */
    public static String sentCode(String emailOrMobile) {
        synchronized (LOCK) {
            return OUTBOX.get(emailOrMobile);
        }
    }

    /** Usage: java -cp ... com.rallato.srig.server.AppServer [port]   (default 8094) */
    public static void main(String[] args) throws Exception {
        verbose = true;
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
        System.out.println("AppServer listening on http://127.0.0.1:" + port
                + "  (in the app: debug mode, server address 127.0.0.1 port " + port + "; Ctrl-C stops)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static void serve(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            Call c = new Call(ex);
            Route route = ROUTES.get(c.path);
            // Any path under /file/ that has no exact route is served by file(), which takes the
            // id from the second path segment.
            if (route == null && c.path.startsWith("/file/")) {
                route = AppServer::file;
            }
            if (route == null) {
                reply = new Raw(404, "text/plain; charset=utf-8", ("no such path: " + c.path).getBytes(UTF8));
            } else {
                // The route runs under the same LOCK as the group directory callback, so handlers
                // never change data while another thread reads it.
                synchronized (LOCK) {
                    reply = route.handle(c);
                }
            }
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + c.params + " "
                        + (c.json.isMissingNode() ? "" : c.json) + " -> "
                        + (reply instanceof JsonNode ? reply : "(" + ((Raw) reply).status + ")"));
            }
        } catch (Exception e) {
            reply = new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
            if (verbose) {
                e.printStackTrace();
            }
        }
        byte[] bytes;
        String type;
        if (reply instanceof Raw) {
            status = ((Raw) reply).status;
            type = ((Raw) reply).type;
            bytes = ((Raw) reply).bytes;
        } else {
            type = "application/json; charset=utf-8";
            bytes = M.writeValueAsBytes(reply);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body: an empty Raw, such as getWelcomeImg's
        // reply when no welcome image is set, is sent this way.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** One request: query and form fields, multipart files, JSON body. */
    static final class Call {
        final HttpExchange ex;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
        JsonNode json = MissingNode.getInstance();

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                // The boundary is everything after "boundary=", with quotes removed: for
                // multipart/form-data; boundary="abc" it is abc.
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                String text = new String(body, UTF8).trim();
                // A body that starts with { or [ is parsed as JSON, and anything else is parsed as
                // form fields, which are merged with the query fields (a body field overwrites a
                // query field of the same name).
                if (text.startsWith("{") || text.startsWith("[")) {
                    json = M.readTree(text);
                } else {
                    form(text);
                }
            }
        }

        /** A form or query field, "" when absent. */
        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** A field of the JSON body as text, "" when absent. */
        String text(String field) {
            JsonNode n = json.get(field);
            return n == null || n.isNull() ? "" : n.asText();
        }

        /** "http://host:port" as the client addressed this server. */
        String base() {
            return "http://" + ex.getRequestHeaders().getFirst("Host");
        }

        /** The session of token/uid (form) or BaseRequest.Token/Uid (JSON); null when unknown or expired. */
        Session session() {
            if (json.has("BaseRequest")) {
                JsonNode b = json.get("BaseRequest");
                // JSON calls carry Token and Uid inside BaseRequest; without that object the token
                // and uid form fields are used.
                return AppServer.session(b.path("Token").asText(""), b.path("Uid").asText(""));
            }
            return AppServer.session(param("token"), param("uid"));
        }

        private void form(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(UTF8);
            byte[] blank = "\r\n\r\n".getBytes(UTF8);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                // A delimiter followed by "--" is the closing one, so parsing stops there.
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headerEnd = indexOf(body, blank, start);
                int next = indexOf(body, delimiter, headerEnd + 4);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, UTF8);
                // The part's content runs from just after the blank line to two bytes before the
                // next delimiter, which drops the CRLF that belongs to the delimiter.
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = header(headers, "name");
                String fileName = header(headers, "filename");
                if (fileName == null) {
                    params.put(name, new String(content, UTF8));
                } else {
                    Upload u = new Upload();
                    u.name = fileName;
                    Matcher m = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(headers);
                    u.type = m.find() ? m.group(1).trim() : "application/octet-stream";
                    u.bytes = content;
                    files.put(name, u);
                }
                pos = next;
            }
        }

        private static String header(String headers, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] body, byte[] what, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= body.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (body[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ replies and data helpers

    static ObjectNode ok(Object value) {
        ObjectNode r = M.createObjectNode();
        r.put("succeed", true);
        r.put("msg", "");
        r.set("data", M.valueToTree(value));
        return r;
    }

    static ObjectNode fail(String msg) {
        ObjectNode r = M.createObjectNode();
        r.put("succeed", false);
        r.put("msg", msg);
        return r;
    }

    /** {BaseResponse:{Ret, ErrMsg}} of the REST and contact servers. */
    static ObjectNode ret(int ret, String errMsg) {
        ObjectNode r = M.createObjectNode();
        ObjectNode b = r.putObject("BaseResponse");
        b.put("Ret", ret);
        b.put("ErrMsg", errMsg);
        return r;
    }

    /** {code, result} of the IM group server. */
    static ObjectNode code(int code, Object result) {
        ObjectNode r = M.createObjectNode();
        r.put("code", code);
        if (code == 200) {
            r.set("result", M.valueToTree(result));
        } else {
            r.put("message", String.valueOf(result));
        }
        return r;
    }

    static ArrayNode array(String name) {
        if (!data.has(name)) {
            data.putArray(name);
        }
        return (ArrayNode) data.get(name);
    }

    static ObjectNode find(String arrayName, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonNode n : array(arrayName)) {
            if (value.equalsIgnoreCase(n.path(field).asText())) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    static ObjectNode user(String uid) {
        return find("users", "Uid", uid);
    }

    static ObjectNode tenant(String id) {
        return find("tenants", "id", id);
    }

    /** A user by any name he may log in with (Uid, UserName, mobile, e-mail) and his password. */
    static ObjectNode login(String name, String password) {
        for (String field : new String[] { "Uid", "UserName", "Mobile", "Email" }) {
            ObjectNode u = find("users", field, name);
            if (u != null) {
                // The first field that matches decides: if the name matches a user's Mobile but
                // the password is wrong, the result is null and the Email field is not tried.
                return u.path("password").asText().equals(password) ? u : null;
            }
        }
        return null;
    }

    static ObjectNode member(JsonNode u) {
        ObjectNode m = M.createObjectNode();
        for (String f : new String[] { "Uid", "UserName", "NickName", "Avatar", "Mobile", "Email" }) {
            m.put(f, u.path(f).asText(""));
        }
        return m;
    }

    /** The uids of the members of a department node and of the departments under it. */
    static Set<String> members(JsonNode dept, Set<String> into) {
        for (JsonNode uid : dept.path("members")) {
            into.add(uid.asText().toLowerCase());
        }
        for (JsonNode child : dept.path("children")) {
            members(child, into);
        }
        return into;
    }

    /** The contacts of a trading unit node and of the units under it. */
    static List<JsonNode> contacts(JsonNode unit, List<JsonNode> into) {
        for (JsonNode contact : unit.path("contacts")) {
            into.add(contact);
        }
        for (JsonNode child : unit.path("children")) {
            contacts(child, into);
        }
        return into;
    }

    static JsonNode node(JsonNode tree, String id) {
        if (id.equals(tree.path("id").asText())) {
            return tree;
        }
        for (JsonNode child : tree.path("children")) {
            JsonNode found = node(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tree as the app reads it: name, id, type, children (only when there are some). */
    static ObjectNode tree(JsonNode node, ObjectNode into) {
        into.put("id", node.path("id").asText());
        into.put("name", node.path("name").asText());
        into.put("type", node.path("type").asText());
        if (node.path("children").size() > 0) {
            ArrayNode children = into.putArray("children");
            for (JsonNode child : node.path("children")) {
                tree(child, children.addObject());
            }
        }
        return into;
    }

    static Session session(String token, String uid) {
        Session s = SESSIONS.get(token);
        if (s != null && s.expires < System.currentTimeMillis()) {
            SESSIONS.remove(token);
            s = null;
        }
        // The token alone is not enough: the stored uid must match the uid sent, ignoring case. An
        // expired session is removed the first time it is looked up.
        return s != null && s.uid.equalsIgnoreCase(uid) ? s : null;
    }

    static void endSessions(String uid) {
        Iterator<Session> it = SESSIONS.values().iterator();
        while (it.hasNext()) {
            if (it.next().uid.equalsIgnoreCase(uid)) {
                it.remove();
            }
        }
    }

    static boolean codeOk(String uuid, String to, String code) {
        Code k = CODES.get(uuid);
        return k != null && k.to.equals(to) && k.code.equals(code) && k.expires > System.currentTimeMillis();
    }

    static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ------------------------------------------------------------------ login, codes, account (yop)

    static Object validateInit(Call c) {
        ObjectNode u = login(c.param("code"), c.param("pass"));
        if (u == null) {
            return fail("用户名或密码错误");
        }
        if (u.path("initPassword").asBoolean()) {
            ObjectNode r = fail("首次登录，请先验证手机并重新设置密码");
            r.putObject("data").put("phoneCode", u.path("Mobile").asText());
            return r;
        }
        return ok(null);
    }

    static Object sendValidateCodeByType(Call c) {
        String to = c.param("emailOrMobile");
        String type = c.param("type");
        if ("mobile".equals(type) ? !to.matches("1\\d{10}")
                : !"email".equals(type) || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("email".equals(type) ? "邮箱格式不正确" : "手机号格式不正确");
        }
        Code k = new Code();
        k.to = to;
        // Six digits with leading zeros (42 gives "000042"). It is valid for codeMinutes from the
        // data, 10 by default, which is 600000 ms.
        k.code = String.format("%06d", RANDOM.nextInt(1000000));
        k.expires = System.currentTimeMillis() + data.path("codeMinutes").asLong(10) * 60000;
        String uuid = "validate_" + UUID.randomUUID();
        CODES.put(uuid, k);
        // Nothing is delivered: the code is only kept under the recipient for sentCode() and
        // printed when verbose.
        OUTBOX.put(to, k.code);
        if (verbose) {
            System.out.println("[outbox] validation code for " + to + ": " + k.code);
        }
        return ok(uuid);
    }

    static Object checkValidateCode(Call c) {
        return codeOk(c.param("uuid"), c.param("emailOrMobile"), c.param("validateCode")) ? ok(null)
                : fail("验证码错误或已过期");
    }

    static Object ifPhoneCodeExist(Call c) {
        boolean exists = find("users", "Mobile", c.param("phoneCode")) != null;
        ObjectNode r = ok(exists);
        r.put("msg", exists ? "该手机号已被使用" : "该手机号未注册");
        return r;
    }

    static Object ifEmailCodeExist(Call c) {
        boolean exists = find("users", "Email", c.param("emailCode")) != null;
        ObjectNode r = ok(exists);
        r.put("msg", exists ? "该邮箱已被使用" : "该邮箱未注册");
        return r;
    }

    static Object ifCompanyCodeExist(Call c) {
        boolean exists = find("tenants", "code", c.param("companyCode")) != null;
        ObjectNode r = ok(exists);
        r.put("msg", exists ? "企业编码存在" : "企业编码不存在");
        return r;
    }

    static Object ifPromotionCodeValid(Call c) {
        boolean valid = false;
        for (JsonNode code : array("promotionCodes")) {
            valid |= code.asText().equalsIgnoreCase(c.param("promotionCode"));
        }
        ObjectNode r = ok(valid);
        r.put("msg", valid ? "推广码有效" : "推广码无效");
        return r;
    }

    static Object getIndustrList(Call c) {
        return ok(data.path("industries"));
    }

    static Object getOnShopApps(Call c) {
        ArrayNode apps = M.createArrayNode();
        for (JsonNode app : array("shopApps")) {
            ObjectNode file = find("files", "id", app.path("icon").asText());
            apps.addObject().put("id", app.path("id").asText()).put("name", app.path("name").asText())
                    .put("iconUrl", c.base() + "/file/" + file.path("id").asText() + "/" + file.path("name").asText());
        }
        return ok(apps);
    }

    static Object doPhoneRegister(Call c) {
        String phone = c.param("phoneCode");
        String pass = c.param("pass");
        if (!codeOk(c.param("uuid"), phone, c.param("code"))) {
            return fail("验证码错误或已过期");
        }
        if (find("users", "Mobile", phone) != null) {
            return fail("该手机号已被使用");
        }
        if (c.param("name").isEmpty() || pass.isEmpty()) {
            return fail("姓名和密码不能为空");
        }
        if (!pass.equals(c.param("passConfirm"))) {
            return fail("两次输入的密码不一致");
        }
        if (c.param("companyName").isEmpty()) {
            return fail("企业名称不能为空");
        }
        // A new user's uid is "u" plus the phone number. The tenant number starts at the tenant
        // count plus one and is raised while taken: with two tenants it is t3, or t4 if t3 already
        // exists.
        String uid = "u" + phone;
        array("users").addObject().put("Uid", uid).put("UserName", uid + "@user").put("password", pass)
                .put("NickName", c.param("name")).put("Mobile", phone).put("Email", "").put("Avatar", "");
        int n = array("tenants").size() + 1;
        while (tenant("t" + n) != null) {
            n++;
        }
        ObjectNode t = array("tenants").addObject();
        t.put("id", "t" + n).put("name", c.param("companyName")).put("namespace", "t" + n).put("code", "T" + n)
                .put("industry", c.param("business"));
        t.putArray("admins").add(uid);
        ObjectNode root = t.putObject("departments").put("id", "d" + n).put("name", c.param("companyName"))
                .put("type", "company");
        root.putArray("members").add(uid);
        t.putObject("units").put("id", "c" + n).put("name", "往来单位").put("type", "root");
        CODES.remove(c.param("uuid"));
        return ok(null);
    }

    static Object resetPwd(Call c) {
        return setPassword(c.param("emailOrMobile"), c.param("code"), c.param("uuid"), c.param("newPwd"),
                c.param("confirmPwd"));
    }

    static Object initRetsetPassword(Call c) {
        return setPassword(c.param("code"), c.param("userverificationCode"), c.param("uuid"), c.param("password"),
                c.param("rePassword"));
    }

    static Object setPassword(String to, String code, String uuid, String password, String confirm) {
        ObjectNode u = find("users", "Mobile", to);
        if (u == null) {
            u = find("users", "Email", to);
        }
        if (u == null) {
            return fail("该账号不存在");
        }
        if (!codeOk(uuid, to, code)) {
            return fail("验证码错误或已过期");
        }
        if (password.isEmpty() || !password.equals(confirm)) {
            return fail("两次输入的密码不一致");
        }
        u.put("password", password);
        u.remove("initPassword");
        CODES.remove(uuid);
        endSessions(u.path("Uid").asText());
        return ok(null);
    }

    static Object bindPhone(Call c) {
        return bind(c, "Mobile", c.param("phoneCode"), "该手机号已被使用");
    }

    static Object bindEmail(Call c) {
        return bind(c, "Email", c.param("emailCode"), "该邮箱已被使用");
    }

    static Object bind(Call c, String field, String value, String usedMsg) {
        Session s = c.session();
        if (s == null) {
            return fail(EXPIRED);
        }
        if (!codeOk(c.param("uuid"), value, c.param("validateCode"))) {
            return fail("验证码错误或已过期");
        }
        ObjectNode other = find("users", field, value);
        if (other != null && !other.path("Uid").asText().equalsIgnoreCase(s.uid)) {
            return fail(usedMsg);
        }
        user(s.uid).put(field, value);
        CODES.remove(c.param("uuid"));
        return ok(null);
    }

    static Object changePwd(Call c) {
        Session s = c.session();
        if (s == null) {
            return fail(EXPIRED);
        }
        ObjectNode u = user(s.uid);
        if (!u.path("password").asText().equals(c.param("oldPwd"))) {
            return fail("原密码错误");
        }
        if (c.param("password").isEmpty() || !c.param("password").equals(c.param("passwordConfirm"))) {
            return fail("两次输入的密码不一致");
        }
        u.put("password", c.param("password"));
        return ok(null);
    }

    static Object personalInfoEdit(Call c) {
        Session s = c.session();
        if (s == null) {
            return fail(EXPIRED);
        }
        ObjectNode u = user(s.uid);
        for (String f : new String[] { "NickName", "Email" }) {
            if (!c.param(f).isEmpty()) {
                u.put(f, c.param(f));
            }
        }
        return ok(member(u));
    }

    static Object saveSuggestion(Call c) {
        Session s = c.session();
        if (s == null) {
            return fail(EXPIRED);
        }
        if (c.param("content").trim().isEmpty()) {
            return fail("反馈内容不能为空");
        }
        array("suggestions").addObject().put("uid", s.uid).put("content", c.param("content"))
                .put("time", System.currentTimeMillis());
        return ok(null);
    }

    // ------------------------------------------------------------------ files

    static String store(Upload u) {
        // Upload ids count up from the number stored so far (up1, up2, ...); they live only in
        // UPLOADS and are cleared by the next start().
        String id = "up" + (UPLOADS.size() + 1);
        UPLOADS.put(id, u);
        array("uploads").addObject().put("id", id).put("name", u.name).put("size", u.bytes.length);
        return id;
    }

    /** Multipart upload (token, uid, one or more file parts) -> data [{id, name, url, size}]. */
    static Object upload(Call c) {
        if (c.session() == null) {
            return fail(EXPIRED);
        }
        if (c.files.isEmpty()) {
            return fail("没有上传文件");
        }
        ArrayNode list = M.createArrayNode();
        for (Upload u : c.files.values()) {
            String id = store(u);
            list.addObject().put("id", id).put("name", u.name).put("url", c.base() + "/file/" + id + "/" + u.name)
                    .put("size", u.bytes.length);
        }
        return ok(list);
    }

    /** GET /file/<id>/<name>: an uploaded file or a file of the data. */
    static Object file(Call c) throws Exception {
        String[] parts = c.path.split("/");
        String id = parts.length > 2 ? parts[2] : "";
        Upload u = UPLOADS.get(id);
        if (u != null) {
            return new Raw(200, u.type, u.bytes);
        }
        ObjectNode f = find("files", "id", id);
        if (f == null) {
            return new Raw(404, "text/plain", "no such file".getBytes(UTF8));
        }
        // A data file supplies its bytes either as base64 or as plain text encoded in UTF-8.
        byte[] bytes = f.has("base64") ? f.get("base64").binaryValue() : f.path("text").asText().getBytes(UTF8);
        return new Raw(200, f.path("type").asText("application/octet-stream"), bytes);
    }

    /**
     * Card scanning: the photo is stored; there is no OCR here, so the fields are read from the
     * text lines (vCard style "FN:", "TEL:", "EMAIL:", "ORG:", "TITLE:", "ADR:") found in the upload.
     * data is a JSON string {field:[values]}.
     */
    static Object scanCard(Call c) throws Exception {
        if (c.session() == null) {
            return fail(EXPIRED);
        }
        Upload u = c.files.get("file");
        if (u == null) {
            return fail("没有上传名片照片");
        }
        store(u);
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        String[] keys = { "FN", "name", "TEL", "mobile", "EMAIL", "email", "ORG", "company", "TITLE", "title", "ADR",
                "address" };
        for (String line : new String(u.bytes, UTF8).split("[\\r\\n]+")) {
            for (int i = 0; i < keys.length; i += 2) {
                // Keys are compared in upper case and may be followed by ':' or ';':
                // "TEL;TYPE=CELL:13800000000" adds 13800000000 to mobile, since the value is what
                // follows the first colon.
                if (line.toUpperCase().startsWith(keys[i] + ":") || line.toUpperCase().startsWith(keys[i] + ";")) {
                    String value = line.substring(line.indexOf(':') + 1).trim();
                    if (!fields.containsKey(keys[i + 1])) {
                        fields.put(keys[i + 1], new ArrayList<String>());
                    }
                    fields.get(keys[i + 1]).add(value);
                }
            }
        }
        if (fields.isEmpty()) {
            return fail("未能识别名片信息，请重新拍摄");
        }
        return ok(M.writeValueAsString(fields));
    }

    // ------------------------------------------------------------------ main screen, experience

    static Object newsLoad(Call c) {
        ObjectNode u = user(c.param("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        ObjectNode d = M.createObjectNode();
        d.put("time", System.currentTimeMillis());
        for (String f : new String[] { "home", "find", "me", "dynamic", "remind", "sys" }) {
            d.put(f, u.path("news").path(f).asInt(0));
        }
        return ok(d);
    }

    static Object getRongyunToken(Call c) {
        ObjectNode u = user(c.param("userId"));
        if (u == null) {
            return code(404, "用户不存在");
        }
        ObjectNode r = M.createObjectNode();
        r.put("code", 200);
        r.put("userId", u.path("Uid").asText());
        // (im) the token comes from the RongCloud stand-in, as the real server asks RongCloud's user/getToken
        r.put("token", io.rong.imlib.IMCloud.getToken(u.path("Uid").asText(), u.path("NickName").asText(),
                u.path("Avatar").asText()));
        return r;
    }

    static Object getExploreUser(Call c) {
        if (!data.path("exploreAccessToken").asText().equals(c.param("accessToken"))) {
            return fail("accessToken无效");
        }
        ArrayNode list = M.createArrayNode();
        for (JsonNode u : array("users")) {
            if (u.has("explore")) {
                list.addObject().put("code", u.path("Uid").asText()).put("pass", u.path("password").asText())
                        .put("icon", u.path("Avatar").asText()).put("name", u.path("NickName").asText())
                        .put("departName", u.path("explore").path("departName").asText())
                        .put("roleType", u.path("explore").path("roleType").asText());
            }
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ contacts

    static Object getColleague(Call c) {
        Session s = c.session();
        if (s == null) {
            return ret(RET_TOKEN_EXPIRED, EXPIRED);
        }
        JsonNode t = tenant(s.tenantId);
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (String uid : members(t.path("departments"), new LinkedHashSet<String>())) {
            list.add(user(uid));
        }
        ObjectNode r = memberList(list);
        List<JsonNode> stars = new ArrayList<JsonNode>();
        for (JsonNode star : user(s.uid).path("stars")) {
            JsonNode m = starMember(t, star.asText());
            if (m != null) {
                stars.add(m);
            }
        }
        r.put("starMemberCount", stars.size());
        ArrayNode starList = r.putArray("starMemberList");
        for (JsonNode m : stars) {
            starList.add(member(m));
        }
        return r;
    }

    /** A colleague or trading-unit contact of the tenant. */
    static JsonNode starMember(JsonNode t, String uid) {
        if (members(t.path("departments"), new LinkedHashSet<String>()).contains(uid.toLowerCase())) {
            return user(uid);
        }
        for (JsonNode contact : contacts(t.path("units"), new ArrayList<JsonNode>())) {
            if (contact.path("Uid").asText().equalsIgnoreCase(uid)) {
                return contact;
            }
        }
        return null;
    }

    static ObjectNode memberList(List<JsonNode> members) {
        ObjectNode r = ret(RET_OK, "");
        r.put("memberCount", members.size());
        ArrayNode list = r.putArray("memberList");
        for (JsonNode m : members) {
            list.add(member(m));
        }
        return r;
    }

    static Object getContacts(Call c) {
        Session s = c.session();
        if (s == null) {
            return ret(RET_TOKEN_EXPIRED, EXPIRED);
        }
        JsonNode units = tenant(s.tenantId).path("units");
        String categoryId = c.text("categoryId");
        JsonNode unit = categoryId.isEmpty() ? units : node(units, categoryId);
        if (unit == null) {
            return ret(RET_FAIL, "单位不存在");
        }
        return memberList(contacts(unit, new ArrayList<JsonNode>()));
    }

    static Object getPersonal(Call c) {
        Session s = c.session();
        if (s == null) {
            return ret(RET_TOKEN_EXPIRED, EXPIRED);
        }
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode p : user(s.uid).path("personal")) {
            list.add(p);
        }
        return memberList(list);
    }

    static Object getOrgUserList(Call c) {
        Session s = c.session();
        if (s == null) {
            return ret(RET_TOKEN_EXPIRED, EXPIRED);
        }
        JsonNode dept = node(tenant(s.tenantId).path("departments"), c.text("orgid"));
        if (dept == null) {
            return ret(RET_FAIL, "部门不存在");
        }
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (String uid : members(dept, new LinkedHashSet<String>())) {
            list.add(user(uid));
        }
        return memberList(list);
    }

    static Object getDeptTree(Call c) {
        Session s = c.session();
        if (s == null) {
            return ret(RET_TOKEN_EXPIRED, EXPIRED);
        }
        return tree(tenant(s.tenantId).path("departments"), ret(RET_OK, ""));
    }

    static Object getCategoryTree(Call c) {
        Session s = c.session();
        if (s == null) {
            return fail(EXPIRED);
        }
        return tree(tenant(s.tenantId).path("units"), M.createObjectNode());
    }

    // ------------------------------------------------------------------ REST client Appmsgsrv8094

    static Object getTenantList(Call c) {
        ObjectNode u = login(c.text("UserName"), c.text("Password"));
        if (u == null) {
            return ret(RET_AUTH_FAILED, "用户名或密码错误");
        }
        ObjectNode r = ret(RET_OK, "");
        ArrayNode list = r.putArray("TenantList");
        String uid = u.path("Uid").asText();
        for (JsonNode t : array("tenants")) {
            if (members(t.path("departments"), new LinkedHashSet<String>()).contains(uid.toLowerCase())) {
                list.addObject().put("id", t.path("id").asText()).put("name", t.path("name").asText())
                        .put("namespace", t.path("namespace").asText()).put("type", 0).put("status", 0)
                        .put("icon", "");
            }
        }
        return r;
    }

    static Object login(Call c) {
        ObjectNode u = login(c.text("UserName"), c.text("Password"));
        JsonNode t = tenant(c.text("TenantId"));
        if (u == null || t == null
                || !members(t.path("departments"), new LinkedHashSet<String>()).contains(u.path("Uid").asText().toLowerCase())) {
            return ret(RET_AUTH_FAILED, "用户名或密码错误");
        }
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.uid = u.path("Uid").asText();
        s.tenantId = t.path("id").asText();
        // tokenMinutes defaults to 480, so a session lasts 8 hours unless the data sets otherwise.
        s.expires = System.currentTimeMillis() + data.path("tokenMinutes").asLong(480) * 60000;
        SESSIONS.put(s.token, s);
        ObjectNode r = ret(RET_OK, "");
        r.set("Member", member(u));
        r.put("Uid", s.uid);
        r.put("Token", s.token);
        r.put("isAdmin", String.valueOf(has(t.path("admins"), s.uid)));
        r.put("isExternalContactManager", String.valueOf(has(t.path("contactManagers"), s.uid)));
        return r;
    }

    static boolean has(JsonNode list, String uid) {
        for (JsonNode n : list) {
            if (n.asText().equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }

    static Object getMember(Call c) {
        if (c.session() == null) {
            return ret(RET_TOKEN_EXPIRED, EXPIRED);
        }
        ObjectNode u = find("users", "UserName", c.text("UserName"));
        if (u == null) {
            u = user(c.text("UserName"));
        }
        if (u == null) {
            return ret(RET_FAIL, "用户不存在");
        }
        ObjectNode r = ret(RET_OK, "");
        r.set("Member", member(u));
        return r;
    }

    static Object checkUpdate(Call c) throws Exception {
        if (c.session() == null) {
            return ret(RET_TOKEN_EXPIRED, EXPIRED);
        }
        JsonNode v = data.path("appVersion");
        ObjectNode r = ret(RET_OK, "");
        // A missing VersionCode reads as 0, so any positive versionCode in the data is then
        // offered as an update.
        boolean update = v.path("versionCode").asInt() > c.json.path("VersionCode").asInt();
        r.put("isUpdate", update);
        if (update) {
            ObjectNode file = find("files", "id", v.path("file").asText());
            ObjectNode content = M.createObjectNode();
            content.put("versionName", v.path("versionName").asText());
            content.put("versionCode", v.path("versionCode").asInt());
            content.put("fileName", file.path("name").asText());
            content.put("url", c.base() + "/file/" + file.path("id").asText() + "/" + file.path("name").asText());
            content.put("forced", v.path("forced").asBoolean());
            ObjectNode msg = r.putObject("Msg");
            msg.put("MsgId", "update-" + v.path("versionCode").asInt());
            msg.put("CreateTime", System.currentTimeMillis());
            msg.put("Content", v.path("content").asText());
            msg.put("ObjectContentType", "Update");
            msg.put("ObjectContent", M.writeValueAsString(content));
        }
        return r;
    }

    static Object addOrRemoveContact(Call c) {
        Session s = c.session();
        if (s == null) {
            return ret(RET_TOKEN_EXPIRED, EXPIRED);
        }
        String uid = c.text("Uid");
        if (starMember(tenant(s.tenantId), uid) == null) {
            return ret(RET_FAIL, "联系人不存在");
        }
        ObjectNode u = user(s.uid);
        if (!u.has("stars")) {
            u.putArray("stars");
        }
        ArrayNode stars = (ArrayNode) u.get("stars");
        // Every copy of the uid is removed first, going backwards so the removals do not shift the
        // indexes still to be checked; the uid is then added once when StarFriend is 1. The net
        // effect is a star that is either set once or cleared.
        for (int i = stars.size() - 1; i >= 0; i--) {
            if (stars.get(i).asText().equalsIgnoreCase(uid)) {
                stars.remove(i);
            }
        }
        if (c.json.path("StarFriend").asInt() == 1) {
            stars.add(uid);
        }
        return ret(RET_OK, "");
    }

    static Object getWelcomeImg(Call c) {
        ObjectNode file = find("files", "id", data.path("welcomeImage").asText());
        String url = file == null ? "" : c.base() + "/file/" + file.path("id").asText() + "/" + file.path("name").asText();
        return new Raw(200, "text/plain; charset=utf-8", url.getBytes(UTF8));
    }

    // ------------------------------------------------------------------ IM groups

    static ObjectNode group(String id) {
        return find("groups", "id", id);
    }

    static List<String> ids(Call c) {
        List<String> ids = new ArrayList<String>();
        for (JsonNode id : c.json.path("ids")) {
            ids.add(id.asText().toLowerCase());
        }
        return ids;
    }

    static ObjectNode groupJson(JsonNode g) {
        return M.createObjectNode().put("id", g.path("id").asText()).put("name", g.path("name").asText())
                .put("creatorId", g.path("creatorId").asText()).put("memberCount", g.path("members").size());
    }

    static Object userGroups(Call c) {
        String uid = c.text("uid");
        ArrayNode list = M.createArrayNode();
        for (JsonNode g : array("groups")) {
            if (has(g.path("members"), uid)) {
                ObjectNode item = list.addObject();
                item.put("role", g.path("creatorId").asText().equalsIgnoreCase(uid) ? 0 : 1);
                item.set("group", groupJson(g));
            }
        }
        return code(200, list);
    }

    static Object imUser(Call c) {
        ObjectNode u = user(c.text("userId"));
        if (u == null) {
            return code(404, "用户不存在");
        }
        return code(200, M.createObjectNode().put("id", u.path("Uid").asText()).put("nickname", u.path("NickName").asText())
                .put("portraitUri", u.path("Avatar").asText()));
    }

    static Object groupCreate(Call c) {
        String name = c.text("name").trim();
        List<String> ids = ids(c);
        if (name.isEmpty() || ids.isEmpty()) {
            return code(400, "群名称和成员不能为空");
        }
        for (String id : ids) {
            if (user(id) == null) {
                return code(404, "用户不存在: " + id);
            }
        }
        int n = array("groups").size() + 1;
        while (group("g" + n) != null) {
            n++;
        }
        ObjectNode g = array("groups").addObject();
        g.put("id", "g" + n).put("name", name).put("tenantId", c.text("tenantId")).put("creatorId", c.text("uid").toLowerCase());
        ArrayNode members = g.putArray("members");
        for (String id : new LinkedHashSet<String>(ids)) {
            members.add(id);
        }
        return code(200, M.createObjectNode().put("id", "g" + n));
    }

    static Object groupInfo(Call c) {
        ObjectNode g = group(c.text("groupId"));
        return g == null ? code(404, "群组不存在") : code(200, groupJson(g));
    }

    static Object groupMembers(Call c) {
        ObjectNode g = group(c.text("groupId"));
        if (g == null) {
            return code(404, "群组不存在");
        }
        ArrayNode list = M.createArrayNode();
        for (JsonNode id : g.path("members")) {
            ObjectNode u = user(id.asText());
            list.addObject().putObject("user").put("id", id.asText())
                    .put("nickname", u == null ? "" : u.path("NickName").asText());
        }
        return code(200, list);
    }

    static Object groupAdd(Call c) {
        ObjectNode g = group(c.text("groupId"));
        if (g == null) {
            return code(404, "群组不存在");
        }
        for (String id : ids(c)) {
            if (user(id) == null) {
                return code(404, "用户不存在: " + id);
            }
        }
        for (String id : ids(c)) {
            if (!has(g.path("members"), id)) {
                ((ArrayNode) g.get("members")).add(id);
            }
        }
        return code(200, groupJson(g));
    }

    static boolean removeMember(ObjectNode g, String uid) {
        ArrayNode members = (ArrayNode) g.get("members");
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).asText().equalsIgnoreCase(uid)) {
                members.remove(i);
                return true;
            }
        }
        return false;
    }

    static Object groupKick(Call c) {
        ObjectNode g = group(c.text("groupId"));
        if (g == null) {
            return code(404, "群组不存在");
        }
        for (String id : ids(c)) {
            removeMember(g, id);
        }
        return code(200, groupJson(g));
    }

    static Object groupDismiss(Call c) {
        ObjectNode g = group(c.text("groupId"));
        if (g == null) {
            return code(404, "群组不存在");
        }
        if (!g.path("creatorId").asText().equalsIgnoreCase(c.text("uid"))) {
            return code(403, "只有群主可以解散群组");
        }
        ArrayNode groups = array("groups");
        for (int i = 0; i < groups.size(); i++) {
            // Groups are compared by identity, so only the node that group() found is removed.
            if (groups.get(i) == g) {
                groups.remove(i);
            }
        }
        return code(200, M.createObjectNode().put("id", c.text("groupId")));
    }

    static Object groupQuit(Call c) {
        ObjectNode g = group(c.text("groupId"));
        if (g == null) {
            return code(404, "群组不存在");
        }
        if (!removeMember(g, c.text("uid"))) {
            return code(403, "不是群成员");
        }
        return code(200, groupJson(g));
    }

    static Object groupUpdate(Call c) {
        ObjectNode g = group(c.text("groupId"));
        if (g == null) {
            return code(404, "群组不存在");
        }
        if (c.text("name").trim().isEmpty()) {
            return code(400, "群名称不能为空");
        }
        g.put("name", c.text("name").trim());
        return code(200, groupJson(g));
    }

    // ------------------------------------------------------------------ attendance

    static int signsToday(String uid) {
        int n = 0;
        String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        for (JsonNode r : array("signs")) {
            if (r.path("uid").asText().equalsIgnoreCase(uid) && day.equals(r.path("belongDate").asText())) {
                n++;
            }
        }
        return n;
    }

    static long minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Long.parseLong(p[0]) * 60 + Long.parseLong(p[1]);
    }

    static Object signStatus(Call c) {
        ObjectNode r = M.createObjectNode();
        ObjectNode status = r.putObject("status");
        Session s = c.session();
        JsonNode k = s == null ? null : tenant(s.tenantId).get("attendanceClass");
        if (k == null) {
            status.put("succeed", false).put("msg", s == null ? EXPIRED : "未设置班次");
            return r;
        }
        long day = today();
        ObjectNode d = status.put("succeed", true).put("msg", "").putObject("data");
        // The status is today's sign count as text: "0" before signing in and "1" after it. sign()
        // reports 签到 for the first record of the day and 签退 for any later one.
        d.put("status", String.valueOf(signsToday(s.uid)));
        d.put("belongDate", day);
        d.put("now", System.currentTimeMillis());
        ObjectNode cls = d.putObject("classDTO");
        for (String f : new String[] { "id", "name", "type", "signIn", "signOut" }) {
            cls.put(f, k.path(f).asText());
        }
        for (String f : new String[] { "mobileSign", "localUnusualSign", "mustPhoto" }) {
            cls.put(f, k.path(f).asBoolean());
        }
        cls.put("allowTime", k.path("allowTime").asLong());
        cls.put("ranges", k.path("ranges").asInt());
        // Midnight today plus the shift time: a signIn of "09:00" gives 540 minutes, which adds
        // 32400000 ms.
        cls.put("beginDate", day + minutes(k.path("signIn").asText()) * 60000);
        cls.put("endDate", day + minutes(k.path("signOut").asText()) * 60000);
        cls.putArray("classPropertyDTOList").addObject().put("type", "location")
                .put("partA", k.path("lng").asDouble()).put("partB", k.path("lat").asDouble());
        return r;
    }

    static Object sign(Call c) {
        Session s = c.session();
        if (s == null) {
            return fail(EXPIRED);
        }
        JsonNode k = tenant(s.tenantId).path("attendanceClass");
        if (!k.path("id").asText().equals(c.param("classId"))) {
            return fail("班次已变更，请重新获取");
        }
        if (!new SimpleDateFormat("yyyy/MM/dd").format(new Date()).equals(c.param("belongDate"))) {
            return fail("打卡日期不正确");
        }
        if (!k.path("mobileSign").asBoolean()) {
            return fail("当前班次不允许手机打卡");
        }
        // A distance that is not all digits counts as 0 and so always passes the range check.
        int distance = c.param("distance").matches("\\d+") ? Integer.parseInt(c.param("distance")) : 0;
        if (distance > k.path("ranges").asInt() && !k.path("localUnusualSign").asBoolean()) {
            return fail("不在打卡范围内");
        }
        if (k.path("mustPhoto").asBoolean() && c.param("fid").isEmpty()) {
            return fail("请拍照后打卡");
        }
        int before = signsToday(s.uid);
        ObjectNode record = array("signs").addObject().put("uid", s.uid).put("time", System.currentTimeMillis());
        for (String f : new String[] { "classId", "belongDate", "status", "remarks", "coordinate", "site", "distance",
                "fid", "fileName", "fileUrl" }) {
            record.put(f, c.param(f));
        }
        ObjectNode r = ok(null);
        r.put("msg", (before == 0 ? "签到成功 " : "签退成功 ") + new SimpleDateFormat("HH:mm").format(new Date()));
        return r;
    }

    static Object createOrbit(Call c) {
        Session s = c.session();
        if (s == null) {
            return fail(EXPIRED);
        }
        if (!c.param("longitude").matches("-?[\\d.]+") || !c.param("latitude").matches("-?[\\d.]+")) {
            return fail("未获取到位置");
        }
        ObjectNode record = array("orbits").addObject().put("uid", s.uid).put("time", System.currentTimeMillis());
        for (String f : new String[] { "longitude", "latitude", "content", "placeName", "fid", "fileName", "fileUrl" }) {
            record.put(f, c.param(f));
        }
        ObjectNode r = ok(null);
        r.put("msg", "外勤上报成功");
        return r;
    }
}
