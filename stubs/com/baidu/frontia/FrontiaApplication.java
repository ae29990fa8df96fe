// Stand-in for the Baidu Frontia SDK: its application base class, which adds nothing here.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
