package app.measurement;

import android.text.TextUtils;

import com.google.android.gms.measurement.internal.e_2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

// Runnable that resolves a flag value for the current app into a shared reference and notifies threads waiting on it.
public final class ResultTask implements Runnable {
    public final int kind;
    public final MeasurementOwner owner;
    public final AtomicReference result;

    public ResultTask(MeasurementOwner owner, AtomicReference atomicReference, int taskKind) {
        kind = taskKind;
        if (taskKind != 1) {
            if (taskKind == 2) {
                this.owner = owner;
                this.result = atomicReference;
            } else if (taskKind == 3) {
                this.owner = owner;
                this.result = atomicReference;
            } else if (taskKind != 4) {
                this.owner = owner;
                this.result = atomicReference;
            } else {
                this.owner = owner;
                this.result = atomicReference;
            }
        } else {
            this.owner = owner;
            this.result = atomicReference;
        }
    }

    private final void fetchDouble() {
        synchronized (this.result) {
            try {
                AtomicReference atomicReference = this.result;
                e_2 component = (e_2) this.owner.component;
                MeasurementSettings settings = component.g;
                String appId = component.q().n();
                ConfigFlag flag = MeasurementFlags.doubleFlag;
                Objects.requireNonNull(settings);
                double doubleValue;
                resolved:
                {
                    if (appId != null) {
                        String override = settings.overrideSource.lookup(appId, flag.key);
                        if (!TextUtils.isEmpty(override)) {
                            try {
                                doubleValue = (Double) flag.resolve(Double.parseDouble(override));
                                break resolved;
                            } catch (NumberFormatException e) {
                                // Malformed override: fall back to the default value.
                            }
                        }
                    }
                    doubleValue = (Double) flag.resolve(null);
                }
                atomicReference.set(doubleValue);
            } finally {
                this.result.notify();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                synchronized (this.result) {
                    try {
                        this.result.set(((e_2) this.owner.component).g.getBooleanFlag(
                                ((e_2) this.owner.component).q().n(), MeasurementFlags.booleanFlag));
                    } finally {
                        this.result.notify();
                    }
                }
                return;
            case 1:
                synchronized (this.result) {
                    try {
                        AtomicReference atomicReference = this.result;
                        e_2 component = (e_2) this.owner.component;
                        MeasurementSettings settings = component.g;
                        String appId = component.q().n();
                        ConfigFlag flagQueryState = MeasurementFlags.stringFlag;
                        Objects.requireNonNull(settings);
                        String override = appId == null ? null : settings.overrideSource.lookup(appId, flagQueryState.key);
                        atomicReference.set((String) flagQueryState.resolve(override));
                    } finally {
                        this.result.notify();
                    }
                }
                return;
            case 2:
                synchronized (this.result) {
                    try {
                        this.result.set(((e_2) this.owner.component).g.getLongFlag(
                                ((e_2) this.owner.component).q().n(), MeasurementFlags.longFlag));
                    } finally {
                        this.result.notify();
                    }
                }
                return;
            case 3:
                synchronized (this.result) {
                    try {
                        this.result.set(((e_2) this.owner.component).g.getIntFlag(
                                ((e_2) this.owner.component).q().n(), MeasurementFlags.intFlag));
                    } finally {
                        this.result.notify();
                    }
                }
                return;
            default:
                fetchDouble();
                return;
        }
    }
}
