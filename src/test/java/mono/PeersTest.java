/*
 * Checks the generated Java peers against the Runtime and TypeManager recorders: that each peer
 * registers every native n_ method it declares under its managed type name, that constructing a
 * peer records its activation, and that calling a callback reaches the managed side with the right
 * type, method and arguments.
 */
package mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.calrivo.captureexample.engine.FingerEngine.E_TouchlessFingerState;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.br.com.calrivo.captureexample.engine.IFingerCaptureListenerImplementor;
import mono.br.com.calrivo.captureexample.ui.fragment.CaptureView_OnBackPressedListenerImplementor;
import mono.br.com.calrivo.captureexample.utils.OnShouldCaptureListenerImplementor;
import mono.com.neovisionaries.ws.client.WebSocketListenerImplementor;

import org.junit.Test;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PeersTest {
    /**
     * Each row pairs a Java peer class with its managed type name in "Type, Assembly" form; the
     * test addresses rows by index, so row order matters.
     */
    private static final String[][] PEERS = {
            {"mono.br.com.calrivo.captureexample.engine.IFingerCaptureListenerImplementor",
                    "BR.Com.Calrivo.Captureexample.Engine.IFingerCaptureListenerImplementor, Calrivo.BioPass.FingerCaptureBinding"},
            {"mono.br.com.calrivo.captureexample.utils.OnShouldCaptureListenerImplementor",
                    "BR.Com.Calrivo.Captureexample.Utils.IOnShouldCaptureListenerImplementor, Calrivo.BioPass.FingerCaptureBinding"},
            {"mono.br.com.calrivo.captureexample.ui.fragment.CaptureView_OnBackPressedListenerImplementor",
                    "BR.Com.Calrivo.Captureexample.UI.Fragment.CaptureView+IOnBackPressedListenerImplementor, Calrivo.BioPass.FingerCaptureBinding"},
            {"mono.com.neovisionaries.ws.client.WebSocketListenerImplementor",
                    "Com.Neovisionaries.WS.Client.IWebSocketListenerImplementor, WSLivenessBinding"},
    };

    @Test
    public void eachPeerRegistersItsNativeMethodsIsActivatedAndHandsItsCallbacksToTheManagedSide() throws Exception {
        for (String[] peer : PEERS) {
            // Class.forName initialises the class, and the test expects that alone to have
            // registered the peer.
            Class<?> type = Class.forName(peer[0]);
            assertSame(type, Runtime.getRegisteredPeer(peer[1]));
            List<String> expected = new ArrayList<>();
            for (Method method : type.getDeclaredMethods()) {
                // Only native methods named with the n_ prefix are expected among the registered
                // ones.
                if (Modifier.isNative(method.getModifiers()) && method.getName().startsWith("n_")) {
                    expected.add(method.getName() + ":" + signature(method));
                }
            }
            List<String> registered = new ArrayList<>();
            for (String line : Runtime.getRegisteredMethods(peer[1])) {
                // A registered line is "name:signature:connector:managed type"; only name and
                // signature are compared with the reflected methods.
                String[] parts = line.split(":");
                registered.add(parts[0] + ":" + parts[1]);
            }
            // Both lists are sorted because getDeclaredMethods returns methods in no fixed order.
            expected.sort(null);
            registered.sort(null);
            assertEquals(expected, registered);
        }
        // The WebSocket listener declares two native n_onTextMessage overloads, so two lines share
        // that name with different signatures.
        assertTrue(Runtime.getRegisteredMethods(PEERS[3][1]).stream()
                .filter(line -> line.startsWith("n_onTextMessage:")).count() == 2);

        CaptureView_OnBackPressedListenerImplementor listener = new CaptureView_OnBackPressedListenerImplementor();
        // Constructing the peer must have recorded its activation under the managed name from the
        // table.
        assertEquals(PEERS[2][1], TypeManager.getActivatedType(listener));

        listener.onBackPressed();
        new OnShouldCaptureListenerImplementor().onShouldCapture(true);
        new IFingerCaptureListenerImplementor().onStatusChanged(E_TouchlessFingerState.E_TOUCHLESS_FINGER_OK);
        WebSocket socket = new WebSocketFactory().createSocket("ws://localhost/");
        WebSocketFrame server = WebSocketFrame.createCloseFrame(1000, "bye");
        new WebSocketListenerImplementor().onDisconnected(socket, server, null, true);

        // Each callback goes through its native n_ method, and Runtime records it with the
        // declaring class's managed type, in call order, so the four entries follow the four calls
        // above.
        List<Runtime.Call> calls = Runtime.getCalls();
        assertEquals(4, calls.size());
        assertCall(calls.get(0), PEERS[2][1], "n_onBackPressed");
        assertCall(calls.get(1), PEERS[1][1], "n_onShouldCapture", true);
        assertCall(calls.get(2), PEERS[0][1], "n_onStatusChanged", E_TouchlessFingerState.E_TOUCHLESS_FINGER_OK);
        // The null argument must reach the managed side as null, in its position.
        assertCall(calls.get(3), PEERS[3][1], "n_onDisconnected", socket, server, null, true);
    }

    private static void assertCall(Runtime.Call call, String managedType, String method, Object... arguments) {
        assertEquals(managedType, call.managedType);
        assertEquals(method, call.method);
        assertEquals(Arrays.asList(arguments), call.arguments);
    }

    /**
     * Builds the JNI signature to compare with the registered one: a method taking Object and
     * boolean and returning void gives "(Ljava/lang/Object;Z)V".
     */
    private static String signature(Method method) {
        StringBuilder signature = new StringBuilder("(");
        for (Class<?> parameter : method.getParameterTypes()) {
            signature.append(descriptor(parameter));
        }
        return signature.append(')').append(descriptor(method.getReturnType())).toString();
    }

    private static String descriptor(Class<?> type) {
        // Class.getName already gives arrays in descriptor form, such as "[B" or
        // "[Ljava.lang.String;", so only the dots need turning into slashes.
        if (type.isArray()) return type.getName().replace('.', '/');
        if (type == void.class) return "V";
        if (type == boolean.class) return "Z";
        if (type == byte.class) return "B";
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
