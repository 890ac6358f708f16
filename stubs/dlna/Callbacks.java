/*
 * Calls app callbacks reflectively, wrapping failures in IllegalStateException, and runs thread
 * tasks printing any RuntimeException they throw.
 */
package dlna;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Part of the stand-in for the maker's native DLNA libraries (stubs/native): calls the app's
 * callback methods, private ones included, by reflection on the object the app handed over, as
 * the native code does through JNI.
 */
final class Callbacks {

    private Callbacks() {
    }

    static void call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method m = target.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(name + " threw", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs r, printing what it throws: for the stand-ins' own threads. */
    static Runnable logged(final Runnable r) {
        return new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
