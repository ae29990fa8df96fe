/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.minobex.jiazhanghui.camera;

public class TakePicture_report {
}
