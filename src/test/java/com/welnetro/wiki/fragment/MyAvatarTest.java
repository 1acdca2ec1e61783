/*
 * Checks the avatar change on the "me" tab from start to finish. A signed-in user and a gallery
 * photo are prepared, the avatar is tapped and the photo picked. After the success toast, the
 * server's record, the image being loaded and the stored user must all name the new picture.
 * loading reads that picture URL out of the request Glide keeps in the view's tag.
 */
package com.welnetro.wiki.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Gallery;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Tapping the avatar on the "me" tab uploads a picked photo; the tab and the stored user take the server's new picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MyAvatarTest {

    /** The picture URL that Glide loads into view. */
    private static Object loading(View view) throws Exception {
        // Glide's request sits in the view's tag; its private model field is read by reflection.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void pickedPhotoBecomesTheAvatar() throws Exception {
        StandInServer server = StandInServer.start();
        MyTab.signedIn();
        Gallery.photo();
        MainActivity main = MyTab.open();
        main.findViewById(R.id.iv_head).performClick();
        Gallery.pickFirst(main);
        assertTrue(Screens.runUntil(5000, () -> "头像修改成功".equals(MyTab.toast())));
        JsonObject user = server.data.getAsJsonArray("account_users").get(0).getAsJsonObject();
        // The server records the _50 size.
        assertEquals("http://pictures.encyclopedia.example/head/2001_1_50.jpg", user.get("smallPortrait").getAsString());
        // the app shows and keeps the "_s" size of it
        assertEquals("http://pictures.encyclopedia.example/head/2001_1_s.jpg", loading(main.findViewById(R.id.iv_head)));
        // The user is kept as JSON text under USER_INFO_KEY in the hdWiki preferences; the
        // assertion message prints it on failure.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).getString("USER_INFO_KEY", "");
        assertTrue(stored, stored.contains("\"smallPortrait\":\"http://pictures.encyclopedia.example/head/2001_1_s.jpg\""));
    }
}
