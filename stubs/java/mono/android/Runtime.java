/*
 * Stand-in for the Xamarin.Android runtime (Mono.Android), a host program that is not rebuilt
 * here: only the members that the Java peers under src/main/java/mono call. Nothing binds the
 * peers' n_ methods: the managed (C#) side behind them is the runtime's.
 */
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what each peer registered, by managed type name.
 */
public class Runtime {
    private static final Map<String, Class<?>> peers = new HashMap<>();
    private static final Map<String, List<String>> methods = new HashMap<>();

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
        Runtime.methods.put(managedType, Collections.unmodifiableList(lines));
    }

    public static synchronized Class<?> getRegisteredPeer(String managedType) {
        return peers.get(managedType);
    }

    public static synchronized List<String> getRegisteredMethods(String managedType) {
        return methods.get(managedType);
    }
}
