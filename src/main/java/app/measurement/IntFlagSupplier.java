package app.measurement;

import config.ConfigHolder;

// Supplier that resolves an int flag value from configuration.
public final class IntFlagSupplier implements ValueSupplier {

    @Override
    public final Object get() {
        // Reading a flag makes sure the flag registry is initialized.
        ConfigFlag baseFlag = MeasurementFlags.baseFlag;
        return (int) ConfigHolder.instance.current().value();
    }

    public static final IntFlagSupplier INSTANCE = new IntFlagSupplier();
}
