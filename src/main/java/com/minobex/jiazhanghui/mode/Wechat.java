/*
 * Carries the parameters needed to start a WeChat Pay request: timestamp, nonce string, package,
 * prepay id, partner id, app id and signature, each kept as a string.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 微信支付相关参数实体类
 *
 */
@DatabaseTable
public class Wechat implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String timestamp;// 微信有效时间戳
    public String noncestr;// 随机串
    public String packages;// 包 Sign=WXPay
    public String prepayid;// 生成订单号
    public String partnerid;// 商户号
    public String appid;// 微信开放平台appid
    public String sign;// 签名串
}
