// Stand-in for the TapTap sign-in SDK's Profile: the signed-in user.
package com.taptap.sdk;

public class Profile {

    private final String unionid;

    Profile(String unionid) {
        this.unionid = unionid;
    }

    public String getUnionid() {
        return unionid;
    }
}
