// Stand-in for the TapTap anti-addiction UI SDK's callback (a compliance service).
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
