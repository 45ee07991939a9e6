// Stand-in for the TapTap sign-in SDK's AccessToken: the token of the signed-in user (no content here).
package com.taptap.sdk;

public class AccessToken {
}
