/*
 * Runs Robolectric tests with a class-loader configuration that also loads classes from
 * javax.microedition.lcdui and javax.microedition.midlet inside the sandbox. For each test method
 * it takes the configuration the base runner builds and reads each of its fields by reflection. It
 * then builds an equal copy whose shouldAcquire adds those two package prefixes before deferring
 * to the base rule.
 */
package com.solsatra.android.GAND.GloftGRFS;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric never loads javax.* in its sandbox, so the MIDP stand-ins in stubs/ would draw with
 * the plain, native-less Android jar. This runner takes javax.microedition's midlet and b packages
 * into the sandbox, beside the app's own classes.
 */
public class MidpRunner extends RobolectricTestRunner {
    public MidpRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration c = super.createClassLoaderConfig(method);
        try {
            // The copy gets the base configuration's fields in the constructor's order, so only
            // the acquire rule differs. A name that getDeclaredField cannot find throws
            // NoSuchFieldException, which surfaces as the IllegalStateException below.
            return new InstrumentationConfiguration((Map<String, String>) get(c, "classNameTranslations"),
                    (Collection<MethodRef>) get(c, "interceptedMethods"), (Collection<String>) get(c, "instrumentedPackages"),
                    (Collection<String>) get(c, "instrumentedClasses"), (Collection<String>) get(c, "classesToNotAcquire"),
                    (Collection<String>) get(c, "packagesToNotAcquire"), (Collection<String>) get(c, "classesToNotInstrument"),
                    (Collection<String>) get(c, "packagesToNotInstrument"), (String) get(c, "classesToNotInstrumentRegex")) {
                @Override
                public boolean shouldAcquire(String name) {
                    // Both prefixes end with a dot, so only classes in those packages and their
                    // subpackages match. Any other name gets the base answer.
                    return name.startsWith("javax.microedition.lcdui.") || name.startsWith("javax.microedition.midlet.")
                            || super.shouldAcquire(name);
                }
            };
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked because the overridden method declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static Object get(InstrumentationConfiguration c, String field) throws ReflectiveOperationException {
        Field f = InstrumentationConfiguration.class.getDeclaredField(field);
        // setAccessible lets the field be read even when it is not public.
        f.setAccessible(true);
        return f.get(c);
    }
}
