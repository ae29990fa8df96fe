/*
 * Carries Alipay payment settings: callback url, seller account, partner id and a signing key
 * pair, each as a string.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 支付宝支付相关参数实体类
 *
 */
@DatabaseTable
public class Zhifubao implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String callbackUrl;// 回调url
    public String seller;// 支付宝支付账号
    public String privateKey;// 签名秘钥
    public String publicKey;// 解签秘钥
    public String partner;// 支付宝合作者/商户号
}
