/*
 * Builds each viewer screen directly from the extras that other screens pass, without logging in,
 * and checks what it shows. The image test stores a PNG on the stub server and waits for the
 * preview to replace its loading image. The map test waits for the marker overlay and taps it. The
 * video test reads the shadow VideoView's path and state right after setup.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.server.Req;
import com.branolix.poomc.ui.activity.ImagePreviewActivity;
import com.branolix.poomc.ui.activity.MapActivity;
import com.branolix.poomc.ui.activity.VideoPlayerActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** The viewers other screens open: image preview, sign-in place map, video player. */
public class ViewerTest extends AppTest {

    @Test
    public void imagePreviewLoadsTheUploadedImage() throws Exception {
        Req.Upload f = new Req.Upload();
        f.fileName = "p.png";
        f.bytes = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_loc.png")); // 32 px; the loading image is 48
        // store returns the path of the stored file, and joining it to APP_IMAGE_URL gives the URL
        // the preview loads.
        Intent in = new Intent().putExtra("bmpPath", GlobalSet.APP_IMAGE_URL + server.store(f, ""));
        ImageView v = Robolectric.buildActivity(ImagePreviewActivity.class, in).setup().get().findViewById(R.id.ivPreview);
        // A width of 32 tells the loaded picture apart from the 48 px loading image, since both
        // are BitmapDrawables.
        waitFor("image", () -> v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 32);
    }

    @Test
    public void mapMarksThePlaceAndShowsItsPopup() {
        Intent in = new Intent().putExtra("drug_name", "张三").putExtra("longitude", 114.31).putExtra("latitude", 30.52)
                .putExtra("sign_address", "武汉市洪山区").putExtra("sign_time", "2020-05-01 09:00")
                .putExtra("avatar_url", GlobalSet.APP_IMAGE_URL + "none.png");
        MapActivity a = Robolectric.buildActivity(MapActivity.class, in).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // The overlay list stays empty until the marker is added, so the wait is on the first
        // overlay.
        waitFor("geocoded marker", () -> !map.getOverlays().isEmpty());
        Marker m = (Marker) map.getOverlays().get(0);
        assertEquals(30.52, m.getPosition().latitude, 0);
        // The map is centred on the longitude that was passed in.
        assertEquals(114.31, map.getMapStatus().target.longitude, 0);
        // The click must be handled, and handling it fills the popup with the address after its 地址
        // prefix.
        assertTrue(map.performMarkerClick(m));
        assertEquals("地址: 武汉市洪山区", ((TextView) a.findViewById(R.id.tvSignAddress)).getText().toString());
    }

    @Test
    public void videoPlayerPlaysThePath() {
        String path = GlobalSet.APP_IMAGE_URL + "v.mp4";
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("path", path)).setup().get();
        VideoView v = a.findViewById(R.id.videoView);
        assertEquals(path, shadowOf(v).getVideoPath());
        // START means start() was called on the view after the path was set.
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
    }
}
