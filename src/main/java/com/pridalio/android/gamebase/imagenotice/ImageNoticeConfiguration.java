package com.pridalio.android.gamebase.imagenotice;

/**
 * Settings of the image notice screen; it has none yet, and null stands for the default.
 */
public final class ImageNoticeConfiguration {
}
