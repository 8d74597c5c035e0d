// Stand-in for mabeijianxi's small-video recorder (stubs/): the camera "records" a small clip and a
// thumbnail into <VCamera cache path>/<time>/ and returns their paths (video_uri, video_screenshot)
// to the calling screen under request 111, where the callers read them.
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.yixia.weibo.sdk.VCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaRecorderActivity extends Activity {

    /**
     * The activity name and config are ignored; the library records with that config and then
     * opens the named activity, not a reply to 111.
     */
    public static void goSmallVideoRecorder(Activity context, String overGOActivityName, MediaRecorderConfig config) {
        context.startActivityForResult(new Intent(context, MediaRecorderActivity.class), 111);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = String.valueOf(System.currentTimeMillis());
        File dir = new File(VCamera.getVideoCachePath() + name);
        dir.mkdirs();
        File video = new File(dir, name + ".mp4"), shot = new File(dir, name + ".jpg");
        try (FileOutputStream v = new FileOutputStream(video); FileOutputStream s = new FileOutputStream(shot)) {
            v.write(("stand-in clip " + name).getBytes());
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, s);
            setResult(RESULT_OK, new Intent().putExtra("video_uri", video.getPath())
                    .putExtra("video_screenshot", shot.getPath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
