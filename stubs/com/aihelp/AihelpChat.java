/*
 * Stand-in for the AIHelp customer-service chat (an outside service that can't be had here): open()
 * shows a plain dialog naming the service, the app key it was opened with and the player.
 */
package com.aihelp;

import android.app.Activity;
import android.app.AlertDialog;

public class AihelpChat {

    public static void open(Activity activity, String appKey, String player) {
        new AlertDialog.Builder(activity).setTitle("AIHelp客服")
                .setMessage("appKey：" + appKey + "\n玩家：" + player)
                .setPositiveButton("关闭", null).show();
    }
}
