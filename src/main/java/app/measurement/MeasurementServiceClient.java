package app.measurement;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import availability.AvailabilityChecker;
import clients.ClientSupervisor;

public final class MeasurementServiceClient extends com.google.android.gms.common.internal.a_2 {
    public MeasurementServiceClient(Context context, Looper looper, com.google.android.gms.common.internal.a_2.a_3 connectionCallbacks, com.google.android.gms.common.internal.a_2.b_2 connectionFailedListener) {
        super(context, looper, ClientSupervisor.getInstance(context), AvailabilityChecker.instance, 93, connectionCallbacks, connectionFailedListener, null);
    }

    // Minimum required version of the measurement service.
    @Override
    public final int h() {
        return 12451000;
    }

    @Override
    public final IInterface r(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
        return queryLocalInterface instanceof MeasurementService ? (MeasurementService) queryLocalInterface : new MeasurementServiceProxy(iBinder);
    }

    @Override
    public final String w() {
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }

    @Override
    public final String x() {
        return "com.google.android.gms.measurement.START";
    }
}
