/*
 * Checks picking pictures from the chat's add panel. A fake media provider, registered for the
 * media authority, answers the image queries that the picture wall and the album list make.
 * picture copies a bundled PNG into a folder under external storage and indexes it with a
 * modification time. The test walks from the chat to the picture wall, the album list, back to the
 * wall and back to the chat, and checks what each screen shows and what reaches the server.
 */
package org.norveria.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.testing.RealTabHost;
import org.norveria.testing.ServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PhotoWallActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** The device's picture index: one table queried as the provider is asked. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so the index lasts only as
            // long as this provider instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_data text, mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every query reads the one images table, and the projection,
            // filter, arguments and sort order are passed through unchanged.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Values go straight into the table, and the uri that was passed in is returned
            // instead of a uri for the new row.
            db.insert("images", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture in the folder, indexed with its time. */
    private String picture(String folder, String name, long modified) throws Exception {
        // Pictures go under named folders on external storage, and the album list groups them by
        // the last folder name, for example DCIM/Camera becomes "Camera".
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // Every picture is a copy of the same face image, so only its path and its time tell it
        // apart from the others.
        Files.copy(Paths.get("src/main/assets/face/png/f_static_001.png"), file.toPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private static List<String> items(android.widget.Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i).toString());
        return items;
    }

    @Test
    public void picturesPickedInAnAlbumAreSentToTheChat() throws Exception {
        // Registers Media for the media authority, which MediaStore's external images uri points
        // to.
        Robolectric.setupContentProvider(Media.class, "media");
        // The pictures are inserted out of time order (b 200, s1 300, a 100, s2 400), so the
        // orders checked below come from sorting, not from insertion.
        String b = picture("DCIM/Camera", "b.png", 200);
        String s1 = picture("Pictures/Screenshots", "s1.png", 300);
        String a = picture("DCIM/Camera", "a.png", 100);
        String s2 = picture("Pictures/Screenshots", "s2.png", 400);
        ActivityController<ChatActivity> chatController = ChatActivityTest.openChat();
        ChatActivity chat = chatController.get();
        chat.addImageView.performClick();
        chat.choosePictureView.performClick();

        ActivityController<PhotoWallActivity> wallController = Robolectric.buildActivity(PhotoWallActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        PhotoWallActivity wall = wallController.get();
        GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
        assertEquals("最近图片", ((TextView) wall.findViewById(R.id.topbar_title_tv)).getText().toString());
        // The recent list holds all four pictures, newest modified first: s2 400, s1 300, b 200, a
        // 100.
        assertEquals(Arrays.asList(s2, s1, b, a), items(grid.getAdapter()));

        wall.findViewById(R.id.topbar_left_btn).performClick();
        // The left button opens the album list for a result.
        ShadowActivity.IntentForResult toAlbum = shadowOf(wall).getNextStartedActivityForResult();
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, toAlbum.intent).setup().get();
        ListView albums = (ListView) album.findViewById(R.id.photo_album_list);
        assertEquals(Arrays.asList("最近图片 (4)", "Screenshots (2)", "Camera (2)"), items(albums.getAdapter()));
        // Position 2 is the Camera album.
        albums.performItemClick(albums.getAdapter().getView(2, null, albums), 2, 2);

        // The album list hands its choice back by starting the wall, and that intent is delivered
        // here as a new intent to the same wall.
        wallController.newIntent(shadowOf(album).getNextStartedActivity());
        assertEquals("Camera", ((TextView) wall.findViewById(R.id.topbar_title_tv)).getText().toString());
        // The items are sorted before comparing, so only which pictures the album holds is
        // checked, not their order.
        assertEquals(Arrays.asList(a, b), items(grid.getAdapter()).stream().sorted().collect(java.util.stream.Collectors.toList()));
        // Idling lays out the grid, so getChildAt returns item views whose checkboxes can be
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.getChildAt(0).findViewById(R.id.photo_wall_item_cb).performClick();
        grid.getChildAt(1).findViewById(R.id.photo_wall_item_cb).performClick();
        wall.findViewById(R.id.topbar_right_btn).performClick();

        Intent toChat = shadowOf(wall).getNextStartedActivity();
        // With CLEAR_TOP the chat that is already open receives the pictures, rather than a new
        // chat being opened on top of it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toChat.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatController.newIntent(toChat);
        waitFor(() -> chat.chatItems.size() == 2 && ChatActivityTest.row(chat, 1).endsWith("已发送|"));
        assertTrue(ChatActivityTest.showsImage(chat, 0) && ChatActivityTest.showsImage(chat, 1));
        // Takes the first conversation in the server's feedback data, which is where this chat's
        // messages were sent.
        JSONArray sent = (JSONArray) server.server.data().getJSONObject("feedback").values().iterator().next();
        // The first two grid items, in grid order, must have been sent in that same order, each
        // wrapped as a #[path]# tag.
        assertEquals(items(grid.getAdapter()).subList(0, 2).stream().map(p -> "#[" + p + "]#").collect(java.util.stream.Collectors.toList()),
                Arrays.asList(sent.getJSONObject(0).getString("content"), sent.getJSONObject(1).getString("content")));
    }
}
