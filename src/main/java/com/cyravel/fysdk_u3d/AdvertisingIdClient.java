/*
 * Fetches the Google advertising ID by binding to the identifier service in Google Play services
 * and making one raw Binder call on it. The connection callback passes the binder to the waiting
 * caller through a one-slot queue, which is polled for up to ten seconds before a TimeoutException
 * is thrown. Once binding has succeeded, the finally block unbinds on every path out.
 */
package com.cyravel.fysdk_u3d;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 读取 Google 广告ID：绑定 Google Play services 的广告ID服务，通过一次 Binder 调用取得ID。
 * 会阻塞等待服务连接，不能在主线程调用。
 */
public class AdvertisingIdClient {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static String getGoogleAdId(Context context) throws Exception {
        // With capacity 1, only the first binder is kept; a later offer fails quietly instead of
        // blocking the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder is dropped, so the caller times out instead.
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // A failed bind throws before the try block, so no unbind is attempted for a connection
        // that was never made.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services advertising id service not available");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new TimeoutException("Timed out waiting for the advertising id service");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The request carries only the interface token. The reply is read as an exception
                // status followed by the ID string, and readException rethrows any remote failure.
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
