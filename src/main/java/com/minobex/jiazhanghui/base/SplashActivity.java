/*
 * Splash screen that sets up analytics and PushManager and checks the login state. After 1.5
 * seconds it opens the guide screen on first launch, or the index screen otherwise, and finishes
 * itself in both cases.
 */
package com.minobex.jiazhanghui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.igexin.sdk.PushManager;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.splash)
public class SplashActivity extends BaseActivity {
    @Override
    public void initArgs() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, before the @AfterViews delay starts, so analytics, PushManager and the
        // login state are ready before navigation.
        MobclickAgent.updateOnlineConfig(BaseApplication.mContext);
        MobclickAgent.openActivityDurationTrack(false);
        
        PushManager.getInstance().initialize(this.getApplicationContext());
        
        BaseApplication.checkLogin();
    }

    @Override
    public void clear() {

    }

    @AfterViews
    public void gotoMain() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesUtil.isFirstOpen()) {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity_.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Calling finish() on both paths keeps the splash screen out of the back
                    // stack.
                    IndexActivity.show(false, true);
                    finish();
                }
            }
        }, 1500);

    }
}
