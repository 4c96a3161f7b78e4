/*
 * Stand-in backend, area of the app's update download: serves the file that the version on offer
 * names (version.downloadUrl in backend.json, which versionCheck hands to UpgradeDialogActivity and
 * update.url in sylaza-mobile.properties names for AutoUpdate). The file is made from that version's
 * data: a ZIP, as an APK is, holding the version (versionId, versionContent, ...) as
 * assets/version.json. It installs nowhere; it is a real download with its Content-Length.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Download {
    static void register(BackendServer b) {
        b.raw.put("/download/", ex -> {
            JSONObject version;
            synchronized (b) {
                version = b.data.getJSONObject("version").clone();
            }
            if (!ex.getRequestURI().getPath().equals(URI.create(version.getString("downloadUrl")).getPath())) {
                BackendServer.send(ex, 404, "text/plain", "");
                return;
            }
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(apk)) {
                ZipEntry entry = new ZipEntry("assets/version.json");
                entry.setTime(0); // the same bytes on each download of the same version
                zip.putNextEntry(entry);
                zip.write(version.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            byte[] bytes = apk.toByteArray();
            BackendServer.send(ex, 200, "application/vnd.android.package-archive", bytes);
        });
    }
}
