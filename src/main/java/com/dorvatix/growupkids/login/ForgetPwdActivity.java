package com.dorvatix.growupkids.login;

import com.dorvatix.growupkids.base.BaseActivity;

/**
 * 忘记密码
 *
 */
public class ForgetPwdActivity extends BaseActivity {

}
