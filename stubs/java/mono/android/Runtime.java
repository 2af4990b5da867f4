/*
 * Stand-in for the Xamarin.Android runtime (Mono.Android), a host program that is not rebuilt
 * here: only the members that the Java peers under src/main/java/mono call. register() binds the
 * peers' n_ methods through libmonodroid (stubs/native/monodroid.c), which hands each call to
 * receive(): the plain replacement of the managed (C#) side keeps it. No C# is run.
 */
package mono.android;

import java.lang.StackWalker.StackFrame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what each peer registered, by managed type name, and each callback that reaches the
 * managed side.
 */
public class Runtime {
    static {
        System.loadLibrary("monodroid");
    }

    private static final Map<String, Class<?>> peers = new HashMap<>();
    private static final Map<Class<?>, String> managedTypes = new HashMap<>();
    private static final Map<String, List<String>> methods = new HashMap<>();
    private static final List<Call> calls = new ArrayList<>();

    /**
     * One callback as the managed side received it.
     */
    public static final class Call {
        public final String managedType;
        public final String method;
        public final List<Object> arguments;

        Call(String managedType, String method, Object[] arguments) {
            this.managedType = managedType;
            this.method = method;
            this.arguments = Collections.unmodifiableList(Arrays.asList(arguments));
        }
    }

    /**
     * methods holds one "name:signature:connector:managed type" line per native method, each
     * ended by a newline.
     */
    public static synchronized void register(String managedType, Class<?> peer, String methods) {
        List<String> lines = new ArrayList<>();
        for (String line : methods.split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        peers.put(managedType, peer);
        managedTypes.put(peer, managedType);
        Runtime.methods.put(managedType, Collections.unmodifiableList(lines));
        for (String line : lines) {
            String[] parts = line.split(":");
            bind(peer, parts[0], parts[1]);
        }
    }

    private static native void bind(Class<?> peer, String name, String signature);

    /**
     * Called by the native handler of a peer's n_ method, which is the caller's frame.
     */
    private static void receive(Object peer, Object[] arguments) {
        StackFrame method = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.skip(1).findFirst()).get();
        synchronized (Runtime.class) {
            calls.add(new Call(managedTypes.get(method.getDeclaringClass()), method.getMethodName(), arguments));
        }
    }

    public static synchronized List<Call> getCalls() {
        return new ArrayList<>(calls);
    }

    public static synchronized Class<?> getRegisteredPeer(String managedType) {
        return peers.get(managedType);
    }

    public static synchronized List<String> getRegisteredMethods(String managedType) {
        return methods.get(managedType);
    }
}
