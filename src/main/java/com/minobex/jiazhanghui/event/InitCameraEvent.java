/*
 * Empty marker class whose type alone carries meaning; it has no fields.
 */
package com.minobex.jiazhanghui.event;

public class InitCameraEvent
{
}
