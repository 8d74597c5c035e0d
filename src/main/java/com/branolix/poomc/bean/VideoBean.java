/*
 * Carries a video's path, directory path, file name, screenshot and URI as separate strings, all
 * null until set. Nothing here builds the path from the directory and the file name or checks that
 * they agree, so callers must set each field they later read.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {
    String mVideoPath;
    String mVideoDirPath;
    String mFileNameVideo;
    String videoScreenshot;
    String videoUri;

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getVideoScreenshot() {
        return videoScreenshot;
    }

    public void setVideoScreenshot(String videoScreenshot) {
        this.videoScreenshot = videoScreenshot;
    }

    /**
     * The accessor names keep the m prefix of the field, giving getmVideoPath rather than
     * getVideoPath.
     */
    public String getmVideoPath() {
        return mVideoPath;
    }

    public void setmVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
    }

    public String getmVideoDirPath() {
        return mVideoDirPath;
    }

    public void setmVideoDirPath(String mVideoDirPath) {
        this.mVideoDirPath = mVideoDirPath;
    }

    public String getmFileNameVideo() {
        return mFileNameVideo;
    }

    public void setmFileNameVideo(String mFileNameVideo) {
        this.mFileNameVideo = mFileNameVideo;
    }
}
