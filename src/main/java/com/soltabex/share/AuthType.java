package com.soltabex.share;

/**
 * The third-party channels that sign in or share.
 */
public enum AuthType {
    TYPE_QQ,
    TYPE_QQ_ZONE,
    TYPE_SINA_WEIBO,
    TYPE_WEIXIN,
    TYPE_WEIXIN_CIRCLE
}
