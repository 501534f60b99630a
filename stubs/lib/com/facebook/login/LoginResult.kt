// Stand-in for the Facebook SDK's sign-in result (Facebook sign-in can't be had here).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String>)
