/*
 * Runs the head-picture change end to end under Robolectric. It logs in, opens the profile screen,
 * chooses to take a photo, and hands a generated JPEG to the app as the camera screen's result.
 * After confirming the crop, it checks that the server's teacher record and the local account
 * model both hold the new custom head.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** A new head picture: taken with the camera, cropped, uploaded; the IM server tells the app its new head. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app
public class AvatarUploadTest {

    @Before
    public void prepare() throws Exception {
        // the camera needs the shared storage to be there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Resets the static lastClickTime by reflection, with a null target since the field is
        // static, so a value left from an earlier test does not carry into this one's taps;
        // renaming the field makes getDeclaredField throw.
        Field last = ActivityUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void photoFromTheCameraBecomesTheHead() throws Exception {
        Activity menu = Host.loginAs("chenhua", "teach004");
        menu.findViewById(R.id.menu_tab_me).performClick();
        // Gives the app 1000 ms after switching tabs before the profile row is tapped.
        Host.advance(1000);
        menu.findViewById(R.id.setting_my_profile_rl).performClick();
        Activity data = Host.followNext(5000);
        assertEquals(PersonalDataActivity.class, data.getClass());
        // Tapping the head picture opens a choice, and tv_photograph picks taking a photo, which
        // must start CameraActivity.
        data.findViewById(R.id.profile_image).performClick();
        data.findViewById(R.id.tv_photograph).performClick();
        Activity camera = Host.followNext(5000);
        assertEquals(CameraActivity.class, camera.getClass());

        // the camera is a device: the picture it took, handed over as the camera screen does on "use photo"
        File photo = new File(Host.app().getExternalFilesDir(null), "IMG_head.jpg");
        photo.getParentFile().mkdirs();
        // A 400 by 400 solid-colour bitmap written as a quality-90 JPEG gives the crop screen a
        // real image it can decode.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(30, 144, 255));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setPackage keeps the broadcast inside the app, and camera_path carries the file the crop
        // screen should load.
        camera.sendBroadcast(new Intent("com.prirator.android.mt.teacher.camera_action")
                .setPackage(camera.getPackageName()).putExtra("camera_path", photo.getPath()));
        camera.finish();
        Activity crop = Host.followNext(5000);
        System.out.println("CROP " + crop + " " + Host.visibleTexts(crop));
        crop.findViewById(R.id.btn_sure).performClick();
        // runUntil polls for up to 15000 ms until the crop screen is finishing, which is taken as
        // the sign that the head was accepted.
        assertTrue("the head is taken", Host.runUntil(crop::isFinishing, 15000));
        JSONObject t = StandInServer.start().store().teacher("t4");
        System.out.println("TEACHER " + t);
        // The server and the local account must agree: both show a custom head with the same
        // headId.
        assertEquals("CUSTOM", t.getString("headType"));
        assertEquals(Messages.HeadType.CUSTOM, MTApplication.getModel().getAccount().getUserHeadType());
        assertEquals(t.getString("headId"), MTApplication.getModel().getAccount().getUserHeadId());
    }
}
