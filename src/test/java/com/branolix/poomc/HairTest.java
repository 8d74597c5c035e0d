/*
 * Drives the hair-test screens: sampling from ID card photos through code binding and the sample
 * form to the video upload, and reading a result by scanning a code. Camera, scanner and recorder
 * are all answered in-process: photo draws a QR code into a JPEG at the path the capture intent
 * asks for, scan sets the text the capture screen returns and passes its result back, and the
 * recorder activity is built and its result intent relayed. SweetAlert dialogs are read through
 * alert and closed through confirm, called in that order before the next dialog is expected.
 * started waits for a screen launched after an asynchronous reply before next takes it.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.ui.activity.hairtest.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Hair-test sampling (ID card, code binding, sample form, video) and results. */
public class HairTest extends AppTest {

    /** Taps the photo view and answers the camera with a photo of a QR code holding text. */
    private static void photo(Activity a, int view, String text) throws Exception {
        click(a, view);
        Intent capture = shadowOf(a).getNextStartedActivity();
        // The text is encoded as a 240 by 240 QR matrix and copied pixel by pixel, black for set
        // modules and white otherwise, so the screen's decoder can read it back from the photo.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        Uri asked = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the provider's "external" root
        // The path of the asked URI, with its leading prefix dropped, is resolved under external
        // storage, so the JPEG lands where the screen's output extra points.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), asked.getPath().substring(10)))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture intent itself is handed back, so the result matches the request the screen
        // made.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Taps view and lets the scanner stand-in read text. */
    static void scan(Activity a, int view, String text) {
        // The text must be set before the capture screen is built below.
        CaptureActivity.nextResult = text;
        click(a, view);
        Intent start = shadowOf(a).getNextStartedActivity();
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        // The capture screen's own result code and intent are relayed unchanged, so a cancel
        // arrives as a cancel.
        shadowOf(a).receiveResult(start, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** The title of the SweetAlert showing now, once there is one. */
    static String alert() {
        // Alerts appear after asynchronous replies, so this waits until the newest dialog is a
        // SweetAlertDialog and is showing.
        waitFor("alert", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Dismissed after the click, so the next alert wait does not match this dialog while it is
        // still showing.
        d.dismiss();
    }

    static <T extends Activity> T started(Activity from, Class<T> cls) {
        // peekNextStartedActivity leaves the intent queued, so next can still consume it.
        waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sampling() throws Exception {
        IndexActivity index = open(login("zhangsan", "abc12345"), "毛发检测", IndexActivity.class);
        click(index, R.id.hair_collect);
        IdcardActivity id = next(index, IdcardActivity.class);
        photo(id, R.id.personimg, "face");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "image.jpg").exists()); // kept in the app's folder
        assertFalse(new File(id.getExternalCacheDir(), "image.jpg").exists()); // and removed once read
        photo(id, R.id.idcardimg, "420102000000000000");
        // The first card text matches no member, so send gives a not-found alert and the screen
        // stays.
        click(id, R.id.send);
        assertEquals("未查询到相关人员", alert());
        confirm();
        photo(id, R.id.personimg, "face");
        photo(id, R.id.idcardimg, "420102198503120011");
        click(id, R.id.send);
        BindQrCodeActivity bind = started(id, BindQrCodeActivity.class);
        waitFor("member", () -> text(bind, R.id.tvUserName).equals("陈小明"));
        // The first code is already bound on the server, so tvNext is refused with a toast; the
        // second is free and shows the scan-ok view.
        scan(bind, R.id.tvBarCommonFunction3, "HS2024050001");
        click(bind, R.id.tvNext);
        waitForToast("该二维码已绑定");
        scan(bind, R.id.tvBarCommonFunction3, "HS2024059999");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.view_scan_ok).getVisibility());
        click(bind, R.id.tvNext);
        HairSampleActivity form = started(bind, HairSampleActivity.class);
        assertEquals("陈小明", text(form, R.id.name));
        // Submitting the empty form names the hair type as the first missing field.
        click(form, R.id.tvNext);
        assertEquals("请填写毛发种类", alert());
        confirm();
        // View ids are kept as strings so that every pair fits one String[][]; they are parsed
        // back before typing.
        String[][] fields = {{"头发", "" + R.id.type}, {"YB-0099", "" + R.id.sample_id}, {"张三", "" + R.id.operator},
                {"幸福社区服务站", "" + R.id.addr}, {"江岸区禁毒办", "" + R.id.unit}};
        for (String[] f : fields) type(form, Integer.parseInt(f[1]), f[0]);
        click(form, R.id.tvNext);
        assertEquals("提交成功", alert());
        confirm();
        // Confirming the success alert leads back to the index screen.
        next(form, IndexActivity.class);
        JSONObject w = server.find("hair_works", "code", "HS2024059999");
        assertEquals(1, w.getIntValue("drug_user_id"));
        assertEquals("YB-0099", w.getString("sample_number"));
        // Sampling leaves status 1; the video upload below moves it to 2.
        assertEquals(1, w.getIntValue("status"));

        click(index, R.id.qurey);
        ScanSampleActivity scan = next(index, ScanSampleActivity.class);
        scan(scan, R.id.zbar, "HS2024059999");
        SampleInfoActivity info = next(scan, SampleInfoActivity.class);
        waitFor("sample", () -> text(info, R.id.sample_id).equals("YB-0099"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnlayout).getVisibility());
        click(info, R.id.btnSend);
        assertEquals("请添加视频", alert());
        confirm();
        GridView grid = info.findViewById(R.id.grid);
        // Tapping the first grid cell opens the video recorder.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img).performClick();
        Intent rec = shadowOf(info).getNextStartedActivity();
        MediaRecorderActivity r = Robolectric.buildActivity(MediaRecorderActivity.class, rec).setup().get();
        // The recorder's own result intent is passed back; its video_uri extra names the recorded
        // file used in the byte check below.
        Intent clip = shadowOf(r).getResultIntent();
        shadowOf(info).receiveResult(rec, Activity.RESULT_OK, clip);
        assertEquals(2, grid.getAdapter().getCount());
        click(info, R.id.btnSend);
        assertEquals("上传完成", alert());
        // The status is read on the same w object found earlier, so the check relies on the server
        // updating that row in place.
        assertEquals(2, w.getIntValue("status"));
        JSONObject file = w.getJSONArray("files").getJSONObject(0);
        // The uploaded video must equal the recorded file byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(clip.getStringExtra("video_uri")).toPath()), served(file.getString("doc_upname"))));
    }

    @Test
    public void result() {
        IndexActivity index = open(login("zhangsan", "abc12345"), "毛发检测", IndexActivity.class);
        click(index, R.id.result);
        ScanTestResultActivity scan = next(index, ScanTestResultActivity.class);
        scan(scan, R.id.btnScan, "HS2024050001");
        TestResultActivity res = next(scan, TestResultActivity.class);
        waitFor("result", () -> text(res, R.id.tvUserName).equals("刘芳"));
        assertTrue(viewWithText(res.findViewById(R.id.resultlayout), "阴性") != null);
        click(res, R.id.btnSend);
        assertEquals("提交成功", alert());
        // Submitting the result sets result_status to 3.
        assertEquals(3, server.find("hair_works", "code", "HS2024050001").getIntValue("result_status"));
        confirm();

        // Later scans use the zbar view of the same scan screen, and each one opens a new result
        // screen.
        scan(scan, R.id.zbar, "HS0000000000");
        next(scan, TestResultActivity.class);
        assertEquals("未获取到相关信息", alert());
        confirm();
        scan(scan, R.id.zbar, "HS2024050002"); // sampled, no result yet
        next(scan, TestResultActivity.class);
        assertEquals("错误的二维码", alert());
    }
}
