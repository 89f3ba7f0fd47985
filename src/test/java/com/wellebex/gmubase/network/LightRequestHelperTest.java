/*
 * Robolectric tests of LightRequestHelper against a gateway stub. LightGateway.start launches the
 * stub on a free port with data from stubs/light and a temporary store folder, points the settings
 * at it and resets the helper singleton. The tests cover fetching, storing and refreshing tokens;
 * signature checking; config download and its reuse by a fresh helper; signed POST and GET
 * requests with token renewal; and upload and download. Callback calls go through
 * LightGateway.await, which blocks for up to 15 seconds.
 */
package com.wellebex.gmubase.network;

import static com.wellebex.gmubase.network.LightGateway.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.h5update.H5DownLoadBean;
import com.wellebex.stubs.LightGatewayStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LightRequestHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LightGatewayStub gateway;
    private LightRequestHelper helper;

    @Before
    public void setUp() throws Exception {
        // Because start resets the helper, each test begins with no config fetched and the stub's
        // URL in place.
        gateway = LightGateway.start(new File("stubs/light"), tmp.newFolder("store"));
        helper = LightRequestHelper.getInstance();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void tokenIsDecryptedAndStoredWithoutLicenceAndAForeignSecretIsRefused() throws Exception {
        // Before any config is fetched, these values are empty strings, not null.
        assertEquals("", helper.getAppKey());
        assertEquals("", helper.getLightId());
        assertEquals("", helper.getH5HostSuffix());

        // A token is fetched with no licence set up; it has UUID form and is kept both in the
        // static field and in the preference.
        assertTrue(helper.syncGetToken("").has("data"));
        String token = LightRequestHelper.LIGHT_TOKEN;
        assertTrue(token.matches("[0-9a-f-]{36}"));
        assertEquals(token, SharedPreferencesManager.getStringPreferenceSaveValue("light_token"));
        assertTrue(LightRequestHelper.LIGHT_TOKEN_EXPIRE > System.currentTimeMillis() + 60 * 60 * 1000);
        assertEquals(LightRequestHelper.LIGHT_TOKEN_EXPIRE, SharedPreferencesManager.getLongPreferenceSaveValue("light_token_expire"));
        List<JSONObject> once = new CopyOnWriteArrayList<>();
        // While the held token is still valid, getToken calls back once with null instead of
        // fetching. The sleep gives any second callback time to show up.
        LightRequestHelper.getToken("", once::add);
        Thread.sleep(500);
        assertEquals(Collections.singletonList(null), once);

        // An expiry of 0 makes the held token count as expired, so the refresh_token grant reaches
        // the stub and a different token gets installed.
        LightRequestHelper.LIGHT_TOKEN_EXPIRE = 0;
        JSONObject refreshed = await(callback -> LightRequestHelper.getToken("refresh_token", callback));
        LightRequestHelper.setTokenConfig(refreshed.getJSONObject("data"));
        assertNotEquals(token, LightRequestHelper.LIGHT_TOKEN);

        JSONObject params = new JSONObject().put("platform", "android").put("grantType", "");
        // Signs the request with a secret the stub does not hold and sends it directly, bypassing
        // the helper; the reply has no data.
        String foreign = helper.getSignatureUrl("POST", LightRequestHelper.TOKEN_SERVERURL, "", params, "another-secret");
        HttpURLConnection conn = (HttpURLConnection) new URL(foreign).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject refused = new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertFalse(refused.has("data"));
    }

    @Test
    public void configStoresGatewaysWhitelistAndRunSettingsAndIsKeptForTheNextStart() throws Exception {
        assertTrue(LightRequestHelper.checkDomainValid("any.example.com"));
        assertTrue(await(helper::getConfig).has("data"));
        // The config fills gwBeanMap per gateway flag with the server URL, service version and
        // secret, and stores jsapiPerSwitch in the wellebex_prefs preferences.
        GwBean deploy = LightRequestHelper.gwBeanMap.get(LightRequestHelper.SERVER_FLAG_DEPLOY_GW);
        assertEquals(gateway.url() + "/deploygw", deploy.getServer());
        assertEquals("/v1", deploy.getGsv());
        assertEquals("deploy-secret", deploy.getAppsecret());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("wellebex_prefs", 0).getInt("jsapiPerSwitch", 0));

        // A new helper, as after a restart, gets the secrets and the whitelist back without a
        // fetch. The whitelist now refuses other domains and the empty string.
        LightGateway.newHelper();
        assertEquals("media-secret", LightRequestHelper.gwBeanMap.get(LightRequestHelper.SERVER_FLAG_MEDIA_GW).getAppsecret());
        assertTrue(LightRequestHelper.checkDomainValid("m.wellebex.com"));
        assertFalse(LightRequestHelper.checkDomainValid("any.example.com"));
        assertFalse(LightRequestHelper.checkDomainValid(""));
        LightRequestHelper.getInstance().getConfig();
        assertTrue(LightRequestHelper.isConfigUpdated());
    }

    @Test
    public void requestsReachTheGatewaySignedAndAnInvalidTokenIsRenewedAndRetried() throws Exception {
        // The stub echoes back the method, path and params, so mgw with /account/info can be seen
        // arriving as /mgw/v1/account/info.
        JSONObject post = await(callback -> helper.request("mgw", "/account/info", json("id", "7"), callback)).getJSONObject("data");
        assertEquals("POST", post.getString("method"));
        assertEquals("/mgw/v1/account/info", post.getString("path"));
        assertEquals("7", post.getJSONObject("params").getString("id"));

        // The space in "a b" comes back intact through the GET parameters.
        JSONObject get = await(callback -> helper.requestGet("deploygw", "/build/version", json("q", "a b"), callback)).getJSONObject("data");
        assertEquals("GET", get.getString("method"));
        assertEquals("a b", get.getJSONObject("params").getString("q"));

        String token = LightRequestHelper.LIGHT_TOKEN;
        // Revoking every token makes the next request fail at the stub. The helper then gets a new
        // token and retries, so the callback still sees success carrying the new params.
        gateway.revokeTokens();
        JSONObject retried = await(callback -> helper.request("mgw", "/account/info", json("id", "8"), callback)).getJSONObject("data");
        assertEquals(GmuConstant.ERROR_CODE_SUCC, retried.getString("err_no"));
        assertEquals("8", retried.getJSONObject("params").getString("id"));
        assertNotEquals(token, LightRequestHelper.LIGHT_TOKEN);
    }

    @Test
    public void uploadStoresTheFileAndDownloadWritesTheServedFile() throws Exception {
        File file = tmp.newFile("chart.png");
        // Bytes such as 0x89, 0 and 0xff would change under any text or charset conversion on the
        // way.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        Files.write(file.toPath(), bytes);
        JSONObject uploaded = await(callback -> helper.upload("mediagw", LightRequestHelper.getUploadImageUrl(), file.getPath(), null, callback));
        assertArrayEquals(bytes, Files.readAllBytes(new File(tmp.getRoot(), "store/chart.png").toPath()));

        String url = uploaded.getJSONObject("data").getString("url");
        // Gson builds a download bean from JSON that holds only realUrl, the URL returned by the
        // upload.
        H5DownLoadBean bean = new Gson().fromJson(new JSONObject().put("realUrl", url).toString(), H5DownLoadBean.class);
        File target = new File(tmp.getRoot(), "copy.png");
        assertTrue(await(callback -> helper.download("mediagw", bean, target.getPath(), null, callback)).has("data"));
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));

        H5DownLoadBean missing = new Gson().fromJson(new JSONObject().put("realUrl", url + "-gone").toString(), H5DownLoadBean.class);
        assertFalse(await(callback -> helper.download("mediagw", missing, target.getPath() + "2", null, callback)).has("data"));
    }

    /**
     * On Android, JSONObject.put throws the checked JSONException, which the Consumer lambdas
     * above cannot throw, so it is wrapped.
     */
    private static JSONObject json(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
