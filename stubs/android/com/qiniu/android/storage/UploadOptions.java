/*
 * Stand-in for the Qiniu Android SDK's UploadOptions (com.qiniu.android.storage): the served SDK looks
 * its upload host up at Qiniu, which can't be reached from here. The app passes none, so it has no
 * options.
 */
package com.qiniu.android.storage;

public class UploadOptions {
}
