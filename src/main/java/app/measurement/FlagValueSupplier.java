package app.measurement;

import config.ConfigValue;
import config.ServiceConfig;

// Supplier that resolves a flag value from service configuration.
public final class FlagValueSupplier implements ValueSupplier {

    @Override
    public final Object get() {
        // Reading a flag makes sure the flag registry is initialized.
        ConfigFlag baseFlag = MeasurementFlags.baseFlag;
        return ((ConfigValue) ServiceConfig.instance.supplier.get()).value();
    }

    public static final FlagValueSupplier INSTANCE = new FlagValueSupplier();
}
