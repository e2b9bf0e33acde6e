package app.measurement;

import config.FeatureFlags;

// Supplier that resolves a string flag value from the feature flags.
public final class StringFlagSupplier implements ValueSupplier {

    @Override
    public final Object get() {
        // Reading a flag makes sure the flag registry is initialized.
        ConfigFlag baseFlag = MeasurementFlags.baseFlag;
        return FeatureFlags.instance.current().value();
    }

    public static final StringFlagSupplier INSTANCE = new StringFlagSupplier();
}
