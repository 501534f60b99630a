/*
 * Names each supported social login network, with the string it is sent as in rawValue.
 */
package com.mitano.userplatform.constant

enum class SocialNetworkType(var rawValue: String) {
    QQ("QQ"),
    Weibo("WeiBo"),
    Wechat("WeiXin"),
    Facebook("Facebook"),
    Twitter("Twitter"),
    Instagram("Instagram"),
    Google("Google");
}
