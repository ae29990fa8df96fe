/*
 * Hosts the login flow in a single container. onCreate records the container's id as
 * mRootFragmentId and adds LoginFragment into it, and later screens are stacked in the same
 * container. The back key pops the top fragment while more than one is stacked and finishes the
 * activity when only one remains.
 */
package com.minobex.jiazhanghui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;

public class LoginActivity extends BaseActivity
{
    private RelativeLayout mRootLayout;
    /**
     * Starts from whatever activity BaseApplication.mCurrentActivity holds, so that field must be
     * set before show is called.
     */
    public static void show()
    {
        Intent intent = new Intent(BaseApplication.mCurrentActivity,
        		LoginActivity.class);
        BaseApplication.mCurrentActivity.startActivity(intent);
    }
    Handler mHandler;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        mHandler = new Handler();
        mRootLayout = (RelativeLayout) this
                .findViewById(R.id.fragment_activity_root);
        mRootFragmentId = mRootLayout.getId();
        if (getIntent() != null) {
        	LoginFragment.add(mRootFragmentId);
        }
    }

    @Override
    public void initArgs()
    {

    }

    @Override
    public void clear()
    {

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// With only the login fragment left the activity finishes; otherwise only the top
			// fragment of mFragmentStack is removed.
			if (mFragmentStack.size() > 1)
			{
				remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
			}
			else
			{
				finish();
			}
		}
		// Returns false for every key, back included, and never calls super.
		return false;
	}
}
