/*
 * Stand-in for the Xamarin.Android runtime (Mono.Android), a host program that is not rebuilt
 * here: only the members that the Java peers under src/main/java/mono call.
 */
package mono.android;

/**
 * A Java object whose managed peer the runtime's garbage collector tracks.
 */
public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
