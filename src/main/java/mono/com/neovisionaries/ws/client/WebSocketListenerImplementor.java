/*
 * Lets a neovisionaries WebSocket deliver its listener callbacks to handlers implemented in the
 * Mono runtime rather than in Java. A static initializer builds a table that names every native
 * method, its JNI signature and its managed handler, then registers the class with the runtime,
 * which binds those native methods before any callback is called. The constructor asks the runtime
 * to activate a managed peer for a direct instance of this class. Each public listener method then
 * passes its arguments, in the same order, to a private native counterpart. A reference list lets
 * the runtime keep other Java objects reachable through this instance.
 */
package mono.com.neovisionaries.ws.client;

/**
 * WebSocketListener makes this object acceptable as a listener, and each public on... method below
 * supplies one of its callbacks; IGCUserPeer is why the two monodroid reference methods at the
 * bottom exist.
 */
public class WebSocketListenerImplementor
	implements
		com.neovisionaries.ws.client.WebSocketListener,
		mono.android.IGCUserPeer
{
	/**
	 * One newline-terminated entry per native method, each made of four colon-separated parts: the
	 * native method name, its JNI signature, the handler lookup name, and the managed type with
	 * its assembly. Being static final, it is fixed once the class has initialized.
	 */
	public static final String __md_methods;
	static {
		// Each entry's signature must match its native declaration below exactly. For example,
		// n_onBinaryMessage has (Lcom/neovisionaries/ws/client/WebSocket;[B)V, which reads as a
		// WebSocket, then a byte array, returning void, just as the Java parameters are declared.
		__md_methods = 
			"n_handleCallbackError:(Lcom/neovisionaries/ws/client/WebSocket;Ljava/lang/Throwable;)V:GetHandleCallbackError_Lcom_neovisionaries_ws_client_WebSocket_Ljava_lang_Throwable_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onBinaryFrame:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnBinaryFrame_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onBinaryMessage:(Lcom/neovisionaries/ws/client/WebSocket;[B)V:GetOnBinaryMessage_Lcom_neovisionaries_ws_client_WebSocket_arrayBHandler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onCloseFrame:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnCloseFrame_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onConnectError:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketException;)V:GetOnConnectError_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketException_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onConnected:(Lcom/neovisionaries/ws/client/WebSocket;Ljava/util/Map;)V:GetOnConnected_Lcom_neovisionaries_ws_client_WebSocket_Ljava_util_Map_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onContinuationFrame:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnContinuationFrame_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onDisconnected:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;Lcom/neovisionaries/ws/client/WebSocketFrame;Z)V:GetOnDisconnected_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Lcom_neovisionaries_ws_client_WebSocketFrame_ZHandler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onError:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketException;)V:GetOnError_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketException_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onFrame:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnFrame_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onFrameError:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketException;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnFrameError_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketException_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onFrameSent:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnFrameSent_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onFrameUnsent:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnFrameUnsent_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onMessageDecompressionError:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketException;[B)V:GetOnMessageDecompressionError_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketException_arrayBHandler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onMessageError:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketException;Ljava/util/List;)V:GetOnMessageError_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketException_Ljava_util_List_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onPingFrame:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnPingFrame_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onPongFrame:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnPongFrame_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onSendError:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketException;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnSendError_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketException_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onSendingFrame:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnSendingFrame_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onSendingHandshake:(Lcom/neovisionaries/ws/client/WebSocket;Ljava/lang/String;Ljava/util/List;)V:GetOnSendingHandshake_Lcom_neovisionaries_ws_client_WebSocket_Ljava_lang_String_Ljava_util_List_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onStateChanged:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketState;)V:GetOnStateChanged_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketState_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onTextFrame:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketFrame;)V:GetOnTextFrame_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketFrame_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onTextMessage:(Lcom/neovisionaries/ws/client/WebSocket;[B)V:GetOnTextMessage_Lcom_neovisionaries_ws_client_WebSocket_arrayBHandler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onTextMessage:(Lcom/neovisionaries/ws/client/WebSocket;Ljava/lang/String;)V:GetOnTextMessage_Lcom_neovisionaries_ws_client_WebSocket_Ljava_lang_String_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onTextMessageError:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketException;[B)V:GetOnTextMessageError_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketException_arrayBHandler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onThreadCreated:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/ThreadType;Ljava/lang/Thread;)V:GetOnThreadCreated_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_ThreadType_Ljava_lang_Thread_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onThreadStarted:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/ThreadType;Ljava/lang/Thread;)V:GetOnThreadStarted_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_ThreadType_Ljava_lang_Thread_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onThreadStopping:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/ThreadType;Ljava/lang/Thread;)V:GetOnThreadStopping_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_ThreadType_Ljava_lang_Thread_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"n_onUnexpectedError:(Lcom/neovisionaries/ws/client/WebSocket;Lcom/neovisionaries/ws/client/WebSocketException;)V:GetOnUnexpectedError_Lcom_neovisionaries_ws_client_WebSocket_Lcom_neovisionaries_ws_client_WebSocketException_Handler:Com.Neovisionaries.WS.Client.IWebSocketListenerInvoker, WSLivenessBinding\n" +
			"";
		// Runs once during class initialization and only after the table is assigned, so
		// registration reads a complete table before any listener method can be reached. The first
		// argument names the managed type that implements the handlers.
		mono.android.Runtime.register ("Com.Neovisionaries.WS.Client.IWebSocketListenerImplementor, WSLivenessBinding", WebSocketListenerImplementor.class, __md_methods);
	}


	/**
	 * The only constructor, and it takes no arguments.
	 */
	public WebSocketListenerImplementor ()
	{
		// Object's constructor runs first, so the activation check below sees an instance whose
		// Java construction is already under way.
		super ();
		// The exact-class test means an instance of a Java subclass skips activation here. Only a
		// direct instance asks TypeManager.Activate to create the managed object for this, passing
		// an empty argument array that matches this no-argument constructor.
		if (getClass () == WebSocketListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Neovisionaries.WS.Client.IWebSocketListenerImplementor, WSLivenessBinding", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Like every listener method below, this is a one-line pass-through with no checks on its
	 * arguments. Nothing catches what the native call throws, so it propagates to whoever invoked
	 * the callback.
	 */
	public void handleCallbackError (com.neovisionaries.ws.client.WebSocket p0, java.lang.Throwable p1)
	{
		n_handleCallbackError (p0, p1);
	}

	/**
	 * Private, so only the public wrapper above reaches it. Its name and signature pair with the
	 * first table entry.
	 */
	private native void n_handleCallbackError (com.neovisionaries.ws.client.WebSocket p0, java.lang.Throwable p1);


	public void onBinaryFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onBinaryFrame (p0, p1);
	}

	private native void n_onBinaryFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	/**
	 * The byte array shows up as [B in this method's table entry, and that descriptor is what
	 * separates it from the frame-based entries with the same leading WebSocket parameter.
	 */
	public void onBinaryMessage (com.neovisionaries.ws.client.WebSocket p0, byte[] p1)
	{
		n_onBinaryMessage (p0, p1);
	}

	private native void n_onBinaryMessage (com.neovisionaries.ws.client.WebSocket p0, byte[] p1);


	public void onCloseFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onCloseFrame (p0, p1);
	}

	private native void n_onCloseFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	public void onConnectError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1)
	{
		n_onConnectError (p0, p1);
	}

	private native void n_onConnectError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1);


	/**
	 * The raw Map type matches Ljava/util/Map; in the table, because JNI descriptors carry no
	 * generic type arguments.
	 */
	public void onConnected (com.neovisionaries.ws.client.WebSocket p0, java.util.Map p1)
	{
		n_onConnected (p0, p1);
	}

	private native void n_onConnected (com.neovisionaries.ws.client.WebSocket p0, java.util.Map p1);


	public void onContinuationFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onContinuationFrame (p0, p1);
	}

	private native void n_onContinuationFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	/**
	 * The final primitive boolean shows up as Z at the end of the descriptor and in the handler
	 * name. Both of the middle parameters are frames, so their order here must stay the same as in
	 * the table entry.
	 */
	public void onDisconnected (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1, com.neovisionaries.ws.client.WebSocketFrame p2, boolean p3)
	{
		n_onDisconnected (p0, p1, p2, p3);
	}

	private native void n_onDisconnected (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1, com.neovisionaries.ws.client.WebSocketFrame p2, boolean p3);


	public void onError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1);


	public void onFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onFrame (p0, p1);
	}

	private native void n_onFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	/**
	 * The exception comes before the frame, both in these parameters and in the descriptor.
	 * onSendError has the same shape and differs in the table only by name.
	 */
	public void onFrameError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, com.neovisionaries.ws.client.WebSocketFrame p2)
	{
		n_onFrameError (p0, p1, p2);
	}

	private native void n_onFrameError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, com.neovisionaries.ws.client.WebSocketFrame p2);


	public void onFrameSent (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onFrameSent (p0, p1);
	}

	private native void n_onFrameSent (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	public void onFrameUnsent (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onFrameUnsent (p0, p1);
	}

	private native void n_onFrameUnsent (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	public void onMessageDecompressionError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, byte[] p2)
	{
		n_onMessageDecompressionError (p0, p1, p2);
	}

	private native void n_onMessageDecompressionError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, byte[] p2);


	/**
	 * The raw List keeps the descriptor at Ljava/util/List;, and the element types are not
	 * recorded.
	 */
	public void onMessageError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, java.util.List p2)
	{
		n_onMessageError (p0, p1, p2);
	}

	private native void n_onMessageError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, java.util.List p2);


	public void onPingFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onPingFrame (p0, p1);
	}

	private native void n_onPingFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	public void onPongFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onPongFrame (p0, p1);
	}

	private native void n_onPongFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	public void onSendError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, com.neovisionaries.ws.client.WebSocketFrame p2)
	{
		n_onSendError (p0, p1, p2);
	}

	private native void n_onSendError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, com.neovisionaries.ws.client.WebSocketFrame p2);


	public void onSendingFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onSendingFrame (p0, p1);
	}

	private native void n_onSendingFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	/**
	 * The String comes before the raw List here, and the descriptor lists them in that same order.
	 */
	public void onSendingHandshake (com.neovisionaries.ws.client.WebSocket p0, java.lang.String p1, java.util.List p2)
	{
		n_onSendingHandshake (p0, p1, p2);
	}

	private native void n_onSendingHandshake (com.neovisionaries.ws.client.WebSocket p0, java.lang.String p1, java.util.List p2);


	/**
	 * The WebSocketState value crosses as an object reference,
	 * Lcom/neovisionaries/ws/client/WebSocketState;, not as an ordinal.
	 */
	public void onStateChanged (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketState p1)
	{
		n_onStateChanged (p0, p1);
	}

	private native void n_onStateChanged (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketState p1);


	public void onTextFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1)
	{
		n_onTextFrame (p0, p1);
	}

	private native void n_onTextFrame (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketFrame p1);


	/**
	 * Both onTextMessage overloads share one Java name, and their native counterparts also share
	 * the name n_onTextMessage. Only the descriptors, [B in one and Ljava/lang/String; in the
	 * other, keep the two table entries apart, so both entries are needed.
	 */
	public void onTextMessage (com.neovisionaries.ws.client.WebSocket p0, byte[] p1)
	{
		n_onTextMessage (p0, p1);
	}

	private native void n_onTextMessage (com.neovisionaries.ws.client.WebSocket p0, byte[] p1);


	public void onTextMessage (com.neovisionaries.ws.client.WebSocket p0, java.lang.String p1)
	{
		n_onTextMessage (p0, p1);
	}

	/**
	 * Java picks this overload in the wrapper above from the static type String, choosing it over
	 * the byte-array version.
	 */
	private native void n_onTextMessage (com.neovisionaries.ws.client.WebSocket p0, java.lang.String p1);


	public void onTextMessageError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, byte[] p2)
	{
		n_onTextMessageError (p0, p1, p2);
	}

	private native void n_onTextMessageError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1, byte[] p2);


	/**
	 * The three thread callbacks use identical descriptors, WebSocket then ThreadType then Thread,
	 * and differ only by method and handler names.
	 */
	public void onThreadCreated (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.ThreadType p1, java.lang.Thread p2)
	{
		n_onThreadCreated (p0, p1, p2);
	}

	private native void n_onThreadCreated (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.ThreadType p1, java.lang.Thread p2);


	public void onThreadStarted (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.ThreadType p1, java.lang.Thread p2)
	{
		n_onThreadStarted (p0, p1, p2);
	}

	private native void n_onThreadStarted (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.ThreadType p1, java.lang.Thread p2);


	public void onThreadStopping (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.ThreadType p1, java.lang.Thread p2)
	{
		n_onThreadStopping (p0, p1, p2);
	}

	private native void n_onThreadStopping (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.ThreadType p1, java.lang.Thread p2);


	/**
	 * It takes a WebSocketException, as onError and onConnectError do, so all three share one
	 * descriptor and are told apart in the table by name alone.
	 */
	public void onUnexpectedError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1)
	{
		n_onUnexpectedError (p0, p1);
	}

	private native void n_onUnexpectedError (com.neovisionaries.ws.client.WebSocket p0, com.neovisionaries.ws.client.WebSocketException p1);

	/**
	 * Holds strong Java references for the runtime. It stays null until the first add, so an
	 * instance that never receives a reference never allocates a list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Duplicates are allowed: adding the same object twice stores it twice, and both stay until
	 * the next clear.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Drops all held references at once, since there is no removal of a single object. Called
	 * before any add, it does nothing because the list is still null.
	 */
	public void monodroidClearReferences ()
	{
		// clear empties the existing list but keeps it, so later adds reuse it instead of
		// allocating a new one.
		if (refList != null)
			refList.clear ();
	}
}
