package com.sylanor.tuyaiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.sylanor.stubs.UpdateServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/** The self-update, from the update server's stand-in to the install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfUpdateTest.LegacyStorageRequest.class)
public class SelfUpdateTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private Device device;

    /**
     * An app that targets SDK 28 keeps legacy external storage, where the platform makes any
     * public folder; Robolectric's Request takes only the standard ones, as for a newer target.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    private void start(Path releases, boolean storagePermission) throws Exception {
        server = new UpdateServer(0, releases);
        device = new Device("U6", folder.getRoot());
        Preferences.saveServerUrl(server.baseUrl());
        if (storagePermission) {
            shadowOf(device.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        device.start();
        device.broadcast(new Intent("com.sylanor.app.update"));
        Device.await(() -> !Preferences.getUpdateInfo().isEmpty());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private ShadowDownloadManager downloads() {
        return shadowOf(device.app.getSystemService(DownloadManager.class));
    }

    /** Does DownloadManager's part: fetches the file to its destination and reports success. */
    private File download(long id) throws Exception {
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads().getRequest(id));
        File apk = new File(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return apk;
    }

    /**
     * Does the device's part: Robolectric can't parse an archive, so the package name given and
     * the file's own signer are registered for it, and this app is installed signed by that signer.
     */
    private void archiveOf(File apk, String packageName) throws Exception {
        Signature signer;
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            signer = new Signature(manifest.getCertificates()[0].getEncoded());
        }
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{signer};
        shadowOf(device.app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        shadowOf(device.app.getPackageManager()).getInternalMutablePackageInfo(device.app.getPackageName()).signatures = new Signature[]{signer};
    }

    @Test
    public void newerReleaseIsDownloadedAndInstalled() throws Exception {
        start(Paths.get("stubs/releases/releases.tsv"), true);
        JSONObject record = new JSONObject(Preferences.getUpdateInfo());
        assertEquals(1017, record.getInt("versionCode"));
        assertEquals(1, downloads().getRequestCount());
        long id = record.getLong("downloadId");
        File apk = download(id);
        archiveOf(apk, "com.sylanor.tuyaiot");

        device.broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertEquals(record.toString(), Preferences.getUpdateInfo());

        device.broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = device.lastBroadcast();
        assertEquals("com.yijiayin.yjyservice", install.getPackage());
        assertEquals("installapp", install.getStringExtra("com.sylanor.action.base_extra"));
        assertEquals(apk.getAbsolutePath(), install.getStringExtra("filepath"));
        assertEquals("", Preferences.getUpdateInfo());
    }

    @Test
    public void archiveOfAnotherPackageIsDeletedAndTheRecordCleared() throws Exception {
        start(Paths.get("stubs/releases/releases.tsv"), true);
        long id = new JSONObject(Preferences.getUpdateInfo()).getLong("downloadId");
        File apk = download(id);
        archiveOf(apk, "com.example.other");
        int broadcasts = shadowOf(device.app).getBroadcastIntents().size();

        device.broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertFalse(apk.exists());
        assertEquals("", Preferences.getUpdateInfo());
        assertEquals(broadcasts + 1, shadowOf(device.app).getBroadcastIntents().size());
    }

    @Test
    public void noDownloadForAnEqualVersionAndNoAskingWithoutStoragePermission() throws Exception {
        Path releases = folder.newFile("releases.tsv").toPath();
        List<String> lines = Files.readAllLines(Paths.get("stubs/releases/releases.tsv"));
        Files.write(releases, List.of(lines.get(0), lines.get(1).replace("\t1017\t", "\t1016\t")));
        start(releases, true);
        assertEquals(0, downloads().getRequestCount());
        assertEquals("", Preferences.getUpdateInfo());

        shadowOf(device.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        device.broadcast(new Intent("com.sylanor.app.update"));
        Intent opened = shadowOf(device.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
