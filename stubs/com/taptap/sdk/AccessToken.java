// Stand-in for the TapTap sign-in SDK's AccessToken: the token of the signed-in user, a random kid
// and mac_key made at each sign-in (the game server would check them with TapTap).
package com.taptap.sdk;

import java.util.UUID;

public class AccessToken {

    public final String kid = UUID.randomUUID().toString();
    public final String mac_key = UUID.randomUUID().toString();
}
