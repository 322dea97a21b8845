/*
 * Service that refuses binding, so it can only be started.
 */
package com.soldetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 登录后启动的后台服务
 */
public class WebSocketService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
