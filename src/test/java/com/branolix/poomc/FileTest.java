/*
 * Drives the member file-upload screens and the photo upload end to end under Robolectric, moving
 * between screens with the base class's open and next helpers and checking what the server rows
 * hold afterwards. The camera never runs: takePhoto takes the capture intent the screen queued,
 * writes a small JPEG under a fixed name in external storage, and answers with RESULT_OK, so a
 * screen must already have started its capture when it is called. listOf waits for a list to fill,
 * because rows arrive from asynchronous requests. Dialogs are found with
 * ShadowDialog.getLatestDialog, so each lookup has to come after the click that opens that dialog.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.CommuityUser;
import com.branolix.poomc.server.Req;
import com.branolix.poomc.ui.activity.FileMemberListActivity;
import com.branolix.poomc.ui.activity.FileMemberListActivity2;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.SearchFileMemberListActivity;
import com.branolix.poomc.ui.activity.TakePhotosActivity;
import com.branolix.poomc.ui.activity.UploadFilesActivity2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Member files by document type, and the photo upload. */
public class FileTest extends AppTest {

    /** Answers the camera intent the screen started, with a photo written where it asked. */
    private static void takePhoto(Activity a) throws Exception {
        // getNextStartedActivityForResult consumes the queued start, so a second call sees the one
        // after it; the assertion fails if the screen started anything other than the camera
        // first.
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo always goes to image.jpg at the external storage root; a 40 by 30 bitmap is
        // enough to give a nonempty JPEG, which the served-size checks later depend on.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent carries no data, so the screen has to find the photo at the path it
        // chose itself rather than in the result.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    }

    private static ListView listOf(Activity a, int id) {
        ListView lv = a.findViewById(id);
        // Waits until the adapter exists and holds at least one row; an empty list times out here,
        // so callers need seeded data.
        waitFor("list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /**
     * The first member of the upload list is searched for by name and opened, then given two
     * photos under the second document type; the server must end with one annex per photo tied to
     * that member.
     */
    @Test
    public void searchAMemberAndUploadFilesOfAType() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        FileMemberListActivity list = open(home, "档案上传", FileMemberListActivity.class);
        CommuityUser member = (CommuityUser) listOf(list, R.id.lvCommonWorklist).getAdapter().getItem(0);
        viewWithText(list.getWindow().getDecorView(), "搜索").performClick();
        SearchFileMemberListActivity search = next(list, SearchFileMemberListActivity.class);
        // A search with an empty box must be refused with a toast.
        click(search, R.id.btnSearch);
        assertEquals("请输入搜索人姓名", toast());
        type(search, R.id.edtTxtSearch, member.getDrug_name());
        click(search, R.id.btnSearch);
        ListView found = listOf(search, R.id.lvSearchlist);
        // A null convertView makes the adapter build and bind a fresh row, so the check reads the
        // adapter's binding and not what happens to be on screen.
        View row = found.getAdapter().getView(0, null, found);
        assertEquals(member.getDrug_name(), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.performClick();
        UploadFilesActivity2 up = next(search, UploadFilesActivity2.class);

        ListView types = listOf(up, R.id.listview);
        // Six document types are offered; index 1 is the one whose dialog title is checked below
        // and whose uploads carry business_type_id 2.
        assertEquals(6, types.getAdapter().getCount());
        types.getAdapter().getView(1, null, types).performClick();
        for (int i : new int[]{0, 1}) { // an unpicked and the picked type read on their rows
            TextView t = (TextView) types.getAdapter().getView(i, null, types);
            // The cast assumes each type row is a bare TextView with a ColorDrawable background;
            // equal colors would leave the label invisible.
            assertNotEquals(((ColorDrawable) t.getBackground()).getColor(), t.getCurrentTextColor());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("《告诫书》", ((TextView) dialog.findViewById(R.id.textname)).getText().toString());
        // Posting with no picture must be refused with a toast.
        dialog.findViewById(R.id.post).performClick();
        assertEquals("请至少上传一张照片", toast());

        // Tapping the type again opens its dialog anew, so the dialog is fetched again from
        // getLatestDialog.
        types.getAdapter().getView(1, null, types).performClick();
        dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(R.id.takephoto).performClick();
            // The chooser sheet is its own dialog whose content's first child is a ListView; item
            // 0 is the camera and must be clicked before takePhoto can find the capture intent.
            ListView sheet = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            sheet.performItemClick(sheet.getChildAt(0), 0, 0);
            takePhoto(up);
        }
        // The second picture row shows only once two pictures are held, proving both photos were
        // added.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.file2layout).getVisibility());
        dialog.findViewById(R.id.post).performClick();
        waitForToast("提交成功");
        List<JSONObject> annexes = server.table("annexes");
        assertEquals(2, annexes.size());
        for (JSONObject a : annexes) {
            assertEquals(member.getDrug_user_id(), a.getIntValue("drug_user_id"));
            assertEquals(member.getDrug_reg_id(), a.getIntValue("community_drug_reg_id"));
            assertEquals(2, a.getIntValue("business_type_id"));
            // doc_size must equal the length of the bytes actually served for doc_upname, so a
            // truncated upload fails here.
            assertEquals(a.getIntValue("doc_size"), served(a.getString("doc_upname")).length);
        }
    }

    /** A new search pages from its own page 2, and one that finds nothing empties the list. */
    @Test
    public void aNewSearchPagesFromTheStart() {
        // The seeding and the paging checks are shared with MemberTest; here they run against the
        // upload list's search screen.
        MemberTest.sixteenMembers(server, 1);
        MainActivity home = login("zhangsan", "abc12345");
        FileMemberListActivity list = open(home, "档案上传", FileMemberListActivity.class);
        // The list is awaited only so that the search button is tapped after the first load.
        listOf(list, R.id.lvCommonWorklist);
        viewWithText(list.getWindow().getDecorView(), "搜索").performClick();
        MemberTest.searchesPageFromTheStart(next(list, SearchFileMemberListActivity.class));
    }

    /**
     * The second member list: avatars load and reset when a row is recycled, and the upload dialog
     * stays usable after a cancelled gallery pick, an unreadable picture and a deleted picture.
     */
    @Test
    public void theOtherMemberListOpensTheUploadScreen() throws Exception {
        // Member 1 gets the app's own icon as a stored avatar and member 2 an empty avatar URL, so
        // the two rows take the loaded-image and default-image branches.
        Req.Upload avatar = new Req.Upload();
        avatar.fileName = "a.png";
        avatar.bytes = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_loc.png"));
        server.find("members", "drug_user_id", 1).put("avatar_url", server.store(avatar, "avatar"));
        server.find("members", "drug_user_id", 2).put("avatar_url", "");
        MainActivity home = login("zhangsan", "abc12345");
        FileMemberListActivity2 list = open(home, "备案人员", FileMemberListActivity2.class);
        ListView lv = listOf(list, R.id.lvCommonWorklist);
        View row = lv.getAdapter().getView(0, null, lv);
        ImageView head = row.findViewById(R.id.ivHeaderImg);
        waitFor("avatar", () -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 32); // the default header is 48
        // Passing row back as convertView makes the adapter rebind the same ImageView, so the wait
        // below fails if the stale avatar is left in it.
        lv.getAdapter().getView(1, row, lv); // the row recycled for a member without an avatar
        waitFor("default header", () -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() != 32);
        lv.getAdapter().getView(0, null, lv).performClick();
        UploadFilesActivity2 up = next(list, UploadFilesActivity2.class);

        ListView types = listOf(up, R.id.listview);
        types.getAdapter().getView(1, null, types).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        addPicture(dialog, 1); // the gallery, then going back
        // A cancelled gallery result with null data must leave the screen open.
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(up.isFinishing());
        addPicture(dialog, 1); // a picture whose file can't be read
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        // After both failed picks no picture row is shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.file1layout).getVisibility());
        for (int i = 0; i < 2; i++) {
            addPicture(dialog, 0);
            takePhoto(up);
        }
        dialog.findViewById(R.id.file1del).performClick(); // the second moves up to row 1
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.file1layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.file2layout).getVisibility());
        // The picture kept after the delete has to survive closing the dialog with cancel.
        dialog.findViewById(R.id.cancel).performClick();
        types.getAdapter().getView(1, null, types).performClick(); // reopened, it shows the kept picture
        // The check reads the dialog reference taken before cancel.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.file1layout).getVisibility());
    }

    /** Taps the dialog's add button and choice i of its sheet (0 camera, 1 gallery). */
    private static void addPicture(Dialog dialog, int i) {
        // The add button opens the chooser sheet as a newer dialog, which is why the sheet is
        // taken from getLatestDialog and not from dialog.
        dialog.findViewById(R.id.takephoto).performClick();
        ListView sheet = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Position and id are both i; the sheet's children are assumed to be ordered camera first,
        // then gallery.
        sheet.performItemClick(sheet.getChildAt(i), i, i);
    }

    /**
     * The camera answer reaches a recreated instance of the screen; it must still upload the photo
     * and must not open the camera a second time.
     */
    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsUploaded() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        viewWithText(home.getWindow().getDecorView(), "拍照上传").performClick();
        // The screen is built from the intent MainActivity actually started, so it receives the
        // extras the app gave it.
        ActivityController<TakePhotosActivity> c = Robolectric.buildActivity(TakePhotosActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        c.recreate(); // while the camera is open
        takePhoto(c.get());
        // takePhoto has already consumed the capture request, so any further start-for-result must
        // not be another capture.
        ShadowActivity.IntentForResult before = shadowOf(c.get()).getNextStartedActivityForResult(); // the camera opened once
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, before.intent.getAction());
        waitForToast("上传成功");
        assertTrue(served(server.table("photos").get(0).getString("url")).length > 0);
    }

    @Test
    public void aCapturedPhotoIsUploaded() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        TakePhotosActivity photo = open(home, "拍照上传", TakePhotosActivity.class);
        takePhoto(photo);
        // The screen finishes as soon as the photo comes back, while the upload goes on and its
        // toast arrives later.
        assertTrue(photo.isFinishing());
        waitForToast("上传成功");
        JSONObject row = server.table("photos").get(0);
        // The photo row carries user 1, the account logged in above.
        assertEquals(1, row.getIntValue("user_id"));
        assertTrue(served(row.getString("url")).length > 0);
    }
}
