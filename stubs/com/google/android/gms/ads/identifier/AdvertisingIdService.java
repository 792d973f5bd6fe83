// Stand-in for Google Play services' advertising-id service on the device.
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdService extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    //本设备的广告ID，每次运行生成一次
    private static final String ID = UUID.randomUUID().toString();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only code 1 is answered here, while Play services also answers a limit-ad-tracking
        // query.
        if (code == 1) {
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            reply.writeString(ID);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
