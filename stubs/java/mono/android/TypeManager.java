/*
 * Stand-in for the Xamarin.Android runtime (Mono.Android), a host program that is not rebuilt
 * here: only the members that the Java peers under src/main/java/mono call. No managed instance
 * is created: the activation is only recorded.
 */
package mono.android;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps each activated Java peer with the managed type name it was activated as.
 */
public class TypeManager {
    private static final Map<Object, String> activated = new IdentityHashMap<>();

    public static synchronized void Activate(String managedType, String signature, Object instance,
                                             Object[] arguments) {
        activated.put(instance, managedType);
    }

    public static synchronized String getActivatedType(Object instance) {
        return activated.get(instance);
    }
}
