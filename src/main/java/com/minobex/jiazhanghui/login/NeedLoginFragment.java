package com.minobex.jiazhanghui.login;

import com.minobex.jiazhanghui.base.BaseFragment;

/**
 * Marks a screen that needs a logged-in user: BaseActivity.add and addInTab open the login screen
 * instead of it while nobody is logged in.
 */
public abstract class NeedLoginFragment extends BaseFragment {
}
