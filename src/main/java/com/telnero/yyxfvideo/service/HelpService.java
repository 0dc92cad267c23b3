/*
 * A Service with no behaviour: onBind returns null, so a client that binds gets no interface.
 */
package com.telnero.yyxfvideo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HelpService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
