package com.obdedex.com.api;

import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Uploads go through the OSS SDK to the endpoint and bucket the server's STS answer names. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void aFileIsUploadedAndServedBack() throws Exception {
        StandInServer server = StandIn.start();
        int uid = StandIn.signIn(server, "13200009999").getId();
        String key = "user/" + uid + "/event/1/data.json";
        UploadParam param = UploadParam.createJsonParam(key, "{\"pages\":[]}");

        assertTrue(UploadService.getInstance().uploadParam(param, null));
        assertEquals("{\"pages\":[]}", new String(server.files.get(key).body, StandardCharsets.UTF_8));
        // the app's image host is the switched host, which serves the file back
        String url = ApiUrls.getImageUrl(key);
        assertEquals(server.baseUrl() + key, url);
        assertEquals("{\"pages\":[]}", new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
        server.stop();
    }

    @Test
    public void aFileCheckedWhileOfflineReadsAsMissing() throws Exception {
        StandIn.start().stop(); // no server answers the STS request
        assertFalse(UploadService.getInstance().fileExists("user/1/trend/a.jpg"));
    }
}
