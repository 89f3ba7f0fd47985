/*
 * Exercises OfflineUpdateManager against a LightGateway started over a temporary copy of
 * stubs/light, collecting every ACTION_DOWNLOAD_FINISH broadcast. finishOf reads the result for
 * one domain by idling the main looper and polling until a matching broadcast arrives. It then
 * removes that broadcast, so a later update of the same domain must send a fresh one. The network
 * type is switched through the shadow ConnectivityManager to check which packs wait for Wi-Fi.
 * Pack versions are read back from the widget map of H5OfflinePackManager, and unpacked files from
 * StreamDirectory.
 */
package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.network.LightGateway;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.stubs.LightGatewayStub;
import com.wellebex.update.H5OfflinePackManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OfflineUpdateManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Copy-on-write so that broadcasts can be added while finishOf iterates and removes.
     */
    private final List<Intent> finished = new CopyOnWriteArrayList<>();
    private LightGatewayStub gateway;
    private File packs;
    private OfflineUpdateManager manager;

    @Before
    public void setUp() throws Exception {
        // Works on a copy so that tests can add and edit packs without touching the files under
        // stubs/light.
        Path data = tmp.newFolder("light").toPath();
        try (Stream<Path> files = Files.walk(Paths.get("stubs/light"))) {
            // Files.walk gives each directory before its contents. Copying a directory creates it
            // empty, so its files have a place to land. REPLACE_EXISTING lets the root entry
            // replace the folder just created.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(Paths.get("stubs/light").relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        packs = data.resolve("packs").toFile();
        // The gateway serves from the copied data and uses its own store folder; tearDown stops
        // it.
        gateway = LightGateway.start(data.toFile(), tmp.newFolder("store"));
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter(OfflineUpdateManager.ACTION_DOWNLOAD_FINISH), Context.RECEIVER_NOT_EXPORTED);
        // Tests start on mobile data, so packs that need Wi-Fi are held back until the network is
        // switched.
        network(ConnectivityManager.TYPE_MOBILE);
        manager = new OfflineUpdateManager(app);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void fullUpdateDownloadsChangedPacksOnlyAndWifiOnlyPacksWaitOnMobile() throws Exception {
        // A type 2 pack listed before home: once its version stays the same, the packs after it still update.
        File base = new File(packs, "base");
        base.mkdir();
        Files.write(new File(base, "pack.properties").toPath(), "type=2\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(base, "index.html").toPath(), "<html></html>\n".getBytes(StandardCharsets.UTF_8));
        // First run: about and home finish with 1. video is listed in the widgets map but not
        // unpacked on mobile, and news is not unpacked by a full update.
        manager.fullPackUpdate();
        assertEquals(1, finishOf("about.vhost.light.com"));
        assertEquals(1, finishOf("home.vhost.light.com"));
        String home = versionOf("home");
        assertEquals("<html><body>Home</body></html>\n", read("home/" + home + "/index.html"));
        // The JS API list is keyed by domain, an underscore, then version.
        assertEquals(Arrays.asList("getUserInfo", "openPage"), JSAPIManager.offlineVersionJsApiMap.get("home.vhost.light.com_" + home));
        assertTrue(SharedPreferencesManager.getStringPreferenceSaveValue("offline_widgets_map").contains("video.vhost.light.com"));
        assertFalse(new File(OfflineUpdateManager.StreamDirectory, "video").exists());
        assertFalse(new File(OfflineUpdateManager.StreamDirectory, "news").exists());

        // Changing home's content makes the gateway offer it under a new version.
        Files.write(new File(packs, "home/index.html").toPath(), "<html><body>Home 2</body></html>\n".getBytes(StandardCharsets.UTF_8));
        manager.fullPackUpdate();
        // Only home reports again; finishOf would time out if about had been downloaded a second
        // time.
        assertEquals(1, finishOf("home.vhost.light.com"));
        String home2 = versionOf("home");
        assertNotEquals(home, home2);
        assertEquals("<html><body>Home 2</body></html>\n", read("home/" + home2 + "/index.html"));
        // After the update, recentVer holds the version that was replaced.
        assertEquals(home, new JSONObject(H5OfflinePackManager.getInstance().getWidgetMap().get("home.vhost.light.com")).getString("recentVer"));
        // Served zips in order: about once and home twice. The unchanged base pack and the
        // unchanged about are not fetched again.
        assertEquals(Arrays.asList("about-" + versionOf("about") + ".zip", "home-" + home + ".zip", "home-" + home2 + ".zip"), gateway.servedPacks);

        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the held-back video pack downloads and unpacks under its version.
        manager.fullPackUpdate();
        assertEquals(1, finishOf("video.vhost.light.com"));
        assertTrue(new File(OfflineUpdateManager.StreamDirectory, "video/" + versionOf("video") + "/index.html").exists());
    }

    @Test
    public void aZipEntryOutsideItsDirectoryIsRefusedAndReportedAsFailure() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry whose path climbs two levels above wherever it is unpacked.
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
            out.write('x');
            out.closeEntry();
        }
        // Arguments are a file URI, version 1 and app id evil. The finish broadcast is addressed
        // to evil.vhost.light.com.
        manager.applyStreamPack(zip.toURI().toString(), "1", "evil");
        assertEquals(-1, finishOf("evil.vhost.light.com"));
        assertFalse(new File(OfflineUpdateManager.StreamDirectory, "escaped.txt").exists());
        // No partly written version directory is left behind either.
        assertFalse(new File(OfflineUpdateManager.StreamDirectory, "evil/1").exists());
    }

    @Test
    public void updatingOneDomainDownloadsItsNewVersionAndAnUnknownDomainIsMinusOne() throws Exception {
        // A single-domain update downloads the latest news pack, leaving exactly one version
        // directory.
        manager.syncPackUpdate("news.vhost.light.com");
        assertEquals(1, finishOf("news.vhost.light.com"));
        String[] versions = new File(OfflineUpdateManager.StreamDirectory, "news").list();
        assertEquals(1, versions.length);
        assertEquals("<html><body>News</body></html>\n", read("news/" + versions[0] + "/index.html"));

        // A domain the gateway does not know reports -1 instead of timing out.
        manager.syncPackUpdate("nope.vhost.light.com");
        assertEquals(-1, finishOf("nope.vhost.light.com"));
    }

    private void network(int type) {
        // Reports a connected network of the given type as the active one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String versionOf(String h5AppId) throws Exception {
        // Each widget map entry is a JSON string whose version field names the directory under
        // StreamDirectory.
        return new JSONObject(H5OfflinePackManager.getInstance().getWidgetMap().get(h5AppId + ".vhost.light.com")).getString("version");
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(OfflineUpdateManager.StreamDirectory, path).toPath()), StandardCharsets.UTF_8);
    }

    private int finishOf(String domain) throws Exception {
        // Waits up to about 15 seconds (300 × 50 ms) for the background download to broadcast.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : finished) {
                if (domain.equals(intent.getStringExtra("domain"))) {
                    finished.remove(intent);
                    // A broadcast without a result extra reads as 0.
                    return intent.getIntExtra("result", 0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no finish broadcast for " + domain);
    }
}
