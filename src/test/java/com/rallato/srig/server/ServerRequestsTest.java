package com.rallato.srig.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.model.Result;
import com.rallato.srig.custom.comm.okhttp.HttpPost;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.comm.okhttp.response.GetContactResponse;
import com.rallato.srig.preference.DebugPrefs_;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.rongim.YopRongIMGroup;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentUpdate;
import com.zaldara.epic.yixin.data.dto.request.AddOrRemoveContactRequest;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.CheckUpdateRequest;
import com.zaldara.epic.yixin.data.dto.request.GetOrgUserListRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.CheckUpdateResponse;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests that the app's own classes make (okhttp Comm/Request/Response, HttpPost, the
 * Appmsgsrv8094 REST client, YopRongIMGroup) reach the replacement server through the debug
 * address, get the right answers, and a wrong password or an expired token takes the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private int port;

    @Before
    public void setUp() {
        port = AppServer.start(0);
        LaunchConf.LAUNCH_MODE = 0;
        Context ctx = RuntimeEnvironment.getApplication();
        new DebugPrefs_(ctx).edit().currentIp().put("127.0.0.1").currentPort().put(String.valueOf(port)).apply();
        HostPath.initDebugPrefs(ctx);
    }

    @After
    public void tearDown() {
        AppServer.stop();
        LaunchConf.LAUNCH_MODE = 1;
    }

    /** Sends through Comm and hands the answer to Response.getResponse as the screens do. */
    private interface Send {
        void send(Handler handler);
    }

    private HashMap<String, Object> comm(boolean returnMapWhenFalse, Send send) throws Exception {
        final Result[] got = new Result[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = (Result) msg.obj;
            }
        };
        send.send(handler);
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer through Comm", got[0]);
        Message msg = new Message();
        msg.obj = got[0];
        return Response.getInstance().getResponse(msg, null, returnMapWhenFalse);
    }

    private Appmsgsrv8094 tenantClient() {
        Appmsgsrv8094Proxy.setTenantRootUrl();
        return Appmsgsrv8094Proxy.create(10000);
    }

    private GetTenantListResponse tenants(String user, String password) {
        GetTenantListRequest request = new GetTenantListRequest();
        request.BaseRequest = new BaseRequest();
        request.UserName = user;
        request.Password = password;
        return tenantClient().getTenantList(request);
    }

    private LoginResponse login(String user, String password, String tenantId) {
        Appmsgsrv8094Proxy.setCommonRootUrl();
        LoginRequest request = new LoginRequest();
        request.BaseRequest = new BaseRequest();
        request.UserName = user;
        request.Password = password;
        request.TenantId = tenantId;
        return Appmsgsrv8094Proxy.create(10000).login(request);
    }

    private BaseRequest baseRequest(LoginResponse login) {
        BaseRequest base = new BaseRequest();
        base.Uid = login.Uid;
        base.Token = login.Token;
        return base;
    }

    private GetContactResponse colleagues(BaseRequest base) throws Exception {
        GetOrgUserListRequest request = new GetOrgUserListRequest();
        request.BaseRequest = base;
        String json = HttpPost.getInstance().getResponseString(HostPath.getAppHost() + "/getColleague",
                Utils.writeValueAsString(request));
        return Utils.readValue(json, GetContactResponse.class);
    }

    @Test
    public void debugModeHostsFollowTheDebugAddress() {
        String hostPort = "127.0.0.1:" + port;
        assertEquals("http://" + hostPort + "/yop/phone", HostPath.getYopHost());
        assertEquals("http://" + hostPort + "/app/client/device", HostPath.getAppHost());
        assertEquals("http://" + hostPort, HostPath.getHost() + ":" + HostPath.getYopPort());
        for (String host : new String[] { HostPath.getAppmsgsrvHost8093(), HostPath.getAppmsgsrvHost8094(),
                HostPath.getFileHost(), HostPath.getGopushHost() }) {
            assertEquals("127.0.0.1", host);
        }
        for (int p : new int[] { HostPath.getAppmsgsrvPort8093(), HostPath.getAppmsgsrvPort8094(),
                HostPath.getFilePort(), HostPath.getGopushPort() }) {
            assertEquals(port, p);
        }
    }

    @Test
    public void loginPrecheckThroughCommSucceeds() throws Exception {
        HashMap<String, Object> map = comm(true, h -> Request.getInstance().validateInit("zhangwei", "123456", h));
        assertEquals(Boolean.TRUE, map.get("succeed"));
    }

    @Test
    public void wrongPasswordGetsTheFailureMessageAndRet65539() throws Exception {
        assertNull(comm(false, h -> Request.getInstance().validateInit("zhangwei", "bad", h)));
        HashMap<String, Object> map = comm(true, h -> Request.getInstance().validateInit("zhangwei", "bad", h));
        assertEquals("用户名或密码错误", map.get("msg"));
        assertNull(map.get("data"));
        assertEquals(65539, (int) tenants("zhangwei", "bad").BaseResponse.Ret);
        assertEquals(65539, (int) login("zhangwei", "bad", "t1").BaseResponse.Ret);
    }

    @Test
    public void initialPasswordPrecheckGivesThePhoneToVerify() throws Exception {
        HashMap<String, Object> map = comm(true, h -> Request.getInstance().validateInit("wangqiang", "111111", h));
        assertEquals(Boolean.FALSE, map.get("succeed"));
        assertEquals("13800000003", ((Map<?, ?>) map.get("data")).get("phoneCode"));
    }

    @Test
    public void tenantListAndLoginThroughTheRestClient() {
        GetTenantListResponse tenants = tenants("zhangwei", "123456");
        assertEquals(0, (int) tenants.BaseResponse.Ret);
        assertEquals(2, tenants.TenantList.size());
        assertEquals("t1", tenants.TenantList.get(0).id);

        LoginResponse login = login("13800000001", "123456", "t1");
        assertEquals(0, (int) login.BaseResponse.Ret);
        assertEquals("zhangwei", login.Uid);
        assertEquals("张伟", login.Member.NickName);
        assertEquals("true", login.isAdmin);
        assertFalse(login.Token.isEmpty());
    }

    @Test
    public void starredContactShowsInTheColleagueList() throws Exception {
        BaseRequest base = baseRequest(login("zhangwei", "123456", "t1"));
        GetContactResponse before = colleagues(base);
        assertEquals(0, (int) before.BaseResponse.Ret);
        assertEquals(6, before.MemberCount);
        assertEquals(1, before.StarMemberCount);

        AddOrRemoveContactRequest star = new AddOrRemoveContactRequest();
        star.BaseRequest = base;
        star.Uid = "zhaomin";
        star.StarFriend = 1;
        Appmsgsrv8094Proxy.setCommonRootUrl();
        assertEquals(0, (int) Appmsgsrv8094Proxy.create().addOrRemoveContact(star).BaseResponse.Ret);

        GetContactResponse after = colleagues(base);
        assertEquals(2, after.StarMemberCount);
        assertEquals("zhaomin", after.StarMemberList.get(1).Uid);
    }

    @Test
    public void expiredTokenGetsRet65533AndTheTimeoutMessage() throws Exception {
        BaseRequest base = baseRequest(login("zhangwei", "123456", "t1"));
        AppServer.stop();
        assertEquals(port, AppServer.start(0)); // a new server run knows no session any more

        assertEquals(65533, (int) colleagues(base).BaseResponse.Ret);
        HashMap<String, Object> map = comm(true,
                h -> Request.getInstance().saveSuggestion("好用", base.Token, base.Uid, h));
        assertEquals(Boolean.FALSE, map.get("succeed"));
        assertEquals("会话超时，请重新登录", map.get("msg"));
    }

    @Test
    public void boundPhoneIsUsedByTheNextLogin() throws Exception {
        BaseRequest base = baseRequest(login("lina", "654321", "t1"));
        String phone = "13912345678";
        HashMap<String, Object> sent = comm(false,
                h -> Request.getInstance().sendValidateCodeByType(phone, "mobile", h));
        String uuid = sent.get("data").toString();
        String code = AppServer.sentCode(phone);

        assertNull(comm(false, h -> Request.getInstance().checkValidateCode("000000".equals(code) ? "111111" : "000000",
                phone, uuid, h)));
        assertNotNull(comm(false, h -> Request.getInstance().checkValidateCode(code, phone, uuid, h)));
        assertNotNull(comm(false, h -> Request.getInstance().bindPhone(phone, code, uuid, base.Token, base.Uid, h)));

        assertEquals(0, (int) tenants(phone, "654321").BaseResponse.Ret);
        HashMap<String, Object> exists = comm(false, h -> Request.getInstance().ifPhoneCodeExist(phone, h));
        assertEquals(Boolean.TRUE, exists.get("data"));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        BaseRequest base = baseRequest(login("zhaomin", "222222", "t1"));
        assertNull(comm(false, h -> Request.getInstance().changePwd("wrong", "new-pw", "new-pw", base.Token, base.Uid, h)));
        assertNotNull(comm(false, h -> Request.getInstance().changePwd("222222", "new-pw", "new-pw", base.Token, base.Uid, h)));

        assertEquals(65539, (int) tenants("zhaomin", "222222").BaseResponse.Ret);
        assertEquals(0, (int) tenants("zhaomin", "new-pw").BaseResponse.Ret);
    }

    @Test
    public void createdGroupShowsInTheGroupList() throws Exception {
        String created = YopRongIMGroup.getInstance().createGroup(new ArrayList<String>(Arrays.asList("lina", "zhangwei")),
                "周会", "zhangwei", "t1");
        JsonNode root = Utils.readTree(created);
        assertEquals("200", root.get("code").asText());
        String groupId = root.get("result").get("id").asText();

        List<String> names = new ArrayList<String>();
        for (JsonNode node : Utils.readTree(YopRongIMGroup.getInstance().getGroups("lina", "t1")).get("result")) {
            names.add(node.get("group").get("name").asText());
        }
        assertTrue(names.contains("周会"));
        assertEquals("zhangwei", Utils.readTree(YopRongIMGroup.getInstance().getGroupInfo(groupId)).get("result")
                .get("creatorId").asText());
        assertEquals("403", Utils.readTree(YopRongIMGroup.getInstance().dismissGroup(groupId, "lina")).get("code").asText());
    }

    @Test
    public void uploadedFileCanBeDownloaded() throws Exception {
        BaseRequest base = baseRequest(login("zhangwei", "123456", "t1"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 1, 2, 3, 4, 5 });
        out.close();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", base.Token);
        params.put("uid", base.Uid);
        HashMap<String, String> files = new HashMap<String, String>();
        files.put("file", file.getPath());

        HashMap<String, Object> map = comm(false,
                h -> com.rallato.srig.custom.comm.okhttp.Comm.getInstance().sendHttpPost(
                        HostPath.getYopHost() + "/file/upload", params, files, h));
        Map<?, ?> uploaded = (Map<?, ?>) ((List<?>) map.get("data")).get(0);
        assertEquals(5, uploaded.get("size"));
        InputStream in = new URL(uploaded.get("url").toString()).openStream();
        byte[] bytes = new byte[16];
        assertEquals(5, in.read(bytes));
        in.close();
        assertEquals(3, bytes[2]);
    }

    @Test
    public void checkUpdateOffersTheNewerVersion() {
        BaseRequest base = baseRequest(login("zhangwei", "123456", "t1"));
        CheckUpdateRequest request = new CheckUpdateRequest();
        request.BaseRequest = base;
        request.VersionCode = 1;
        request.VersionName = "1.0";
        Appmsgsrv8094Proxy.setCommonRootUrl();
        CheckUpdateResponse response = Appmsgsrv8094Proxy.create().checkUpdate(request);
        assertEquals(0, (int) response.BaseResponse.Ret);
        assertTrue(response.isUpdate);
        ObjectContentUpdate update = (ObjectContentUpdate) response.Msg.getObjectContentAsObjectContent();
        assertEquals("2.0", update.versionName);
        assertTrue(update.url.startsWith("http://127.0.0.1:" + port + "/file/"));
    }
}
