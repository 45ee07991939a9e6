// Stand-in for the TapTap sign-in SDK's Api: the callback of its server requests.
package com.taptap.sdk.net;

public class Api {

    public interface ApiCallback<T> {
        void onSuccess(T data);

        void onError(Throwable error);
    }
}
