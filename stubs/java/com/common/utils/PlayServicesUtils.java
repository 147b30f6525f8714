// Stand-in for Google Play services' advertising id, an ad service that is not rebuilt here: it
// reads the device's ad id from Settings.Secure "advertising_id" ("" when unset).
package com.common.utils;

import android.content.Context;
import android.provider.Settings;

public class PlayServicesUtils {

    public interface PlayAdIdReadListener {
        void onPlayAdIdRead(String id);
    }

    public static void getPlayAdId(Context context, PlayAdIdReadListener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        listener.onPlayAdIdRead(id == null ? "" : id);
    }
}
