package com.branolix.poomc.widget.audio;

/** Recorder of the visit record screens, which only play back: they create it and check it is there. */
public class AudioRecoderUtils {
}
