// Stand-in for Google Play services' advertising-id service (a host program that can't be had
// here): a Binder that answers the id transaction with an id that it makes once. installOn does the
// device's part under Robolectric: Play services installed, and this binder bound for its intent.
package playservices;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class AdvertisingIdBinder extends Binder {
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    public final String advertisingId = UUID.randomUUID().toString();

    public static AdvertisingIdBinder installOn(Application application) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);

        AdvertisingIdBinder binder = new AdvertisingIdBinder();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, "AdvertisingIdService"), binder);
        shadowOf(application).setBindServiceCallsOnServiceConnectedDirectly(true);
        return binder;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_GET_ID) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(advertisingId);
        return true;
    }
}
