/*
 * Sends pictures through UploadBiz the way a compose screen's send button does: upload a
 * ReplyFile, then commitClick, with an Outcome callback recording whether onPrepared or onFailed
 * arrived. The first test computes the JPEG thumbnail the app sends and checks it is larger than
 * MTRuntime.Network.WIFI.getUpload(), so it goes up in more than one range. It then downloads the
 * returned file id and compares the bytes. The second test revokes a token on the server before
 * sending and expects a failure with no files. Pictures are random-noise PNGs in the app's cache
 * dir, so they stay large after compression.
 */
package com.prirator.android.mt.teacher.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.util.UploadImgUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StandInServer;

/** Pictures sent with a notice, homework or reply go up through UploadBiz to the platform's file service. */
@RunWith(RobolectricTestRunner.class)
// as the start command runs the app (needs --add-opens java.base/java.io in the test JVM)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureUploadTest {

    @Test
    public void pictureComesBackByteForByteFromItsDownloadUrl() throws Exception {
        Host.loginAs("wanglin", "teach001");
        // The nanoTime suffix keeps file names apart between runs; the fixed seed makes the pixels
        // the same each run.
        File picture = picture("upload-" + System.nanoTime() + ".png", 7);
        // what the app sends for a picture: its thumbnail as JPEG (RangeUploadTask)
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The byte comparison at the end holds only if this thumbnail and JPEG quality 85 give the
        // same bytes the upload path sends.
        UploadImgUtil.getImageThumbnail(picture.getPath()).compress(Bitmap.CompressFormat.JPEG, 85, sent);
        assertTrue("goes up in several ranges", sent.size() > MTRuntime.Network.WIFI.getUpload());

        Outcome outcome = send(picture);
        // runUntil polls done(); if neither callback arrives, it gives up at the 25000 limit and
        // the assertion fails.
        assertTrue("the upload ended", Host.runUntil(() -> outcome.done(), 25000));
        assertNotNull("prepared, not failed", outcome.files.get());
        ResourceFile uploaded = outcome.files.get().get(0);
        assertEquals(picture.getPath(), uploaded.getPath());
        assertNotNull(uploaded.getFileId());

        // The download address is the configured image URL, a slash, then the file id the server
        // assigned.
        HttpURLConnection c = (HttpURLConnection) new URL(APPConfiguration.getDownloadImgURL() + "/" + uploaded.getFileId()).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/jpeg", c.getContentType());
        assertArrayEquals(sent.toByteArray(), read(c.getInputStream()));
    }

    @Test
    public void uploadWithATokenTheServerNoLongerKnowsFails() throws Exception {
        Host.loginAs("zhangmin", "teach003");
        // The condition is never true, so this spends the whole 2000 running pending work before
        // the picture is made and the token revoked.
        Host.runUntil(() -> false, 2000);
        File picture = picture("refused-" + System.nanoTime() + ".png", 11);
        StandInServer.start().store().revokeEduToken("t3");
        // Read from the app's model, so the last assertion checks that the server no longer maps
        // the app's own token to a user.
        String token = MTApplication.getModel().getEduToken();

        Outcome outcome = send(picture);
        assertTrue("the upload ended", Host.runUntil(() -> outcome.done(), 25000));
        assertTrue("reported as failed", outcome.failed.get());
        // onPrepared must not have been called at all, not even with an empty list.
        assertEquals(null, outcome.files.get());
        assertEquals(null, StandInServer.start().store().userIdOfToken(token));
    }

    /** What UploadBiz reports for one commit. */
    private static final class Outcome implements UploadBiz.UploadResourceCallback {
        /**
         * Stays null until onPrepared; done() treats any non-null list as success.
         */
        final AtomicReference<List<ResourceFile>> files = new AtomicReference<>();
        /**
         * Starts at false rather than null, so done() can unbox it safely.
         */
        final AtomicReference<Boolean> failed = new AtomicReference<>(false);

        @Override
        public void onPrepared(List<ResourceFile> completedFiles) {
            files.set(completedFiles);
        }

        @Override
        public void onFailed() {
            failed.set(true);
        }

        boolean done() {
            return files.get() != null || failed.get();
        }
    }

    /** The send button of a compose screen: upload the picture and commit. */
    private static Outcome send(File picture) {
        Outcome outcome = new Outcome();
        UploadBiz biz = new UploadBiz();
        biz.setUploadResourceCallback(outcome);
        ReplyFile file = new ReplyFile(System.nanoTime(), picture.getPath(), ReplyFile.TYPE_IMG, 0, 0);
        biz.upload(file);
        // Commit is requested right after upload, without waiting, as a quick tap on send would.
        biz.commitClick(Collections.singletonList(file));
        return outcome;
    }

    /** A photo-like picture (noise, so that it does not compress to a few bytes) in the app's cache. */
    private static File picture(String name, long seed) throws Exception {
        // 800 × 1200 gives 960,000 pixels, enough noise for a large file.
        int w = 800, h = 1200;
        int[] pixels = new int[w * h];
        Random random = new Random(seed);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to opaque and the 24 colour bits are random, e.g. nextInt returning
            // 0x12ab34 gives 0xff12ab34.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(Host.app().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops at the first read that returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
