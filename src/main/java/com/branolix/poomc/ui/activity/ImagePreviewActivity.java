/*
 * Shows one image in a zoomable PhotoView, loaded through the application's shared BitmapUtils
 * from the path or URL passed in the "bmpPath" extra.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;

import com.bm.library.PhotoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;

/**
 * 图片预览Activity
 * @className ImagePreviewActivity
 */
@ContentView(R.layout.activity_image_preview)
public class ImagePreviewActivity extends BaseActivity {
    /**主要控件*/
    @ViewInject(R.id.ivPreview)
    private PhotoView mIvPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // enable() turns on the PhotoView's zoom gestures.
        this.mIvPreview.enable();
        // The activity needs extras to start; callers such as InstantExamConfirmActivity pass a
        // full image URL.
        String bmpPath = getIntent().getExtras().getString("bmpPath");
        this.mApplication.mBitmapUtils.display(mIvPreview, bmpPath);
    }

    @Override
    public void initView() {
        super.initView();
    }

}
