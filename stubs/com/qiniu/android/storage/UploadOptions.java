// Stand-in for the Qiniu SDK: upload options (the app passes none).
package com.qiniu.android.storage;

public class UploadOptions {
}
