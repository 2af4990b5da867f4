/*
 * Forwards the finger-capture listener callbacks from Java to a managed .NET peer. Each public
 * callback passes its argument unchanged to a private native method. The Mono runtime binds those
 * native methods through the table built in the static block, which runs once when the class is
 * initialized and so before any instance can call them. The constructor activates the managed
 * peer, and refList keeps Java objects reachable while the managed side holds them.
 */
package mono.br.com.calrivo.captureexample.engine;

public class IFingerCaptureListenerImplementor
	implements
		mono.android.IGCUserPeer,
		br.com.calrivo.captureexample.engine.IFingerCaptureListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry pairs a native method name with its JNI signature, the
		// managed handler getter, and the managed type and assembly that supply it; the trailing
		// empty string only closes the concatenation.
		__md_methods = 
			"n_OnFingerDetected:([Landroid/graphics/Rect;)V:GetOnFingerDetected_arrayLandroid_graphics_Rect_Handler:BR.Com.Calrivo.Captureexample.Engine.IFingerCaptureListenerInvoker, Calrivo.BioPass.FingerCaptureBinding\n" +
			"n_onCaptureCanceled:()V:GetOnCaptureCanceledHandler:BR.Com.Calrivo.Captureexample.Engine.IFingerCaptureListenerInvoker, Calrivo.BioPass.FingerCaptureBinding\n" +
			"n_onFingerCapture:(Ljava/util/List;)V:GetOnFingerCapture_Ljava_util_List_Handler:BR.Com.Calrivo.Captureexample.Engine.IFingerCaptureListenerInvoker, Calrivo.BioPass.FingerCaptureBinding\n" +
			"n_onStatusChanged:(Lbr/com/calrivo/captureexample/engine/FingerEngine$E_TouchlessFingerState;)V:GetOnStatusChanged_Lbr_com_calrivo_captureexample_engine_FingerEngine_E_TouchlessFingerState_Handler:BR.Com.Calrivo.Captureexample.Engine.IFingerCaptureListenerInvoker, Calrivo.BioPass.FingerCaptureBinding\n" +
			"";
		// Binds every native method listed above to the managed implementor type; without this,
		// calling a native method would find no implementation.
		mono.android.Runtime.register ("BR.Com.Calrivo.Captureexample.Engine.IFingerCaptureListenerImplementor, Calrivo.BioPass.FingerCaptureBinding", IFingerCaptureListenerImplementor.class, __md_methods);
	}
	
	public IFingerCaptureListenerImplementor ()
	{
		super ();
		// The exact-class check means a subclass instance does not activate this managed type
		// here; a direct instance activates it with no constructor arguments.
		if (getClass () == IFingerCaptureListenerImplementor.class)
			mono.android.TypeManager.Activate ("BR.Com.Calrivo.Captureexample.Engine.IFingerCaptureListenerImplementor, Calrivo.BioPass.FingerCaptureBinding", "", this, new java.lang.Object[] {  });
	}
	
	public void OnFingerDetected (android.graphics.Rect[] p0)
	{
		n_OnFingerDetected (p0);
	}
	
	private native void n_OnFingerDetected (android.graphics.Rect[] p0);
	
	public void onCaptureCanceled ()
	{
		n_onCaptureCanceled ();
	}
	
	private native void n_onCaptureCanceled ();
	
	public void onFingerCapture (java.util.List p0)
	{
		n_onFingerCapture (p0);
	}
	
	private native void n_onFingerCapture (java.util.List p0);
	
	public void onStatusChanged (br.com.calrivo.captureexample.engine.FingerEngine.E_TouchlessFingerState p0)
	{
		n_onStatusChanged (p0);
	}
	
	private native void n_onStatusChanged (br.com.calrivo.captureexample.engine.FingerEngine.E_TouchlessFingerState p0);
	
	/**
	 * Created lazily on the first add, so an instance that never receives references allocates no
	 * list; monodroidClearReferences empties it but keeps the list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
