/*
 * Relays the boolean onShouldCapture callback to a managed .NET peer. The public method passes its
 * flag unchanged to a native method that the static block registers with the Mono runtime. The
 * constructor activates the managed peer only for this exact class, and refList holds the objects
 * the runtime adds until they are cleared.
 */
package mono.br.com.calrivo.captureexample.utils;

public class OnShouldCaptureListenerImplementor
	implements
		mono.android.IGCUserPeer,
		br.com.calrivo.captureexample.utils.OnShouldCaptureListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onShouldCapture:(Z)V:GetOnShouldCapture_ZHandler:BR.Com.Calrivo.Captureexample.Utils.IOnShouldCaptureListenerInvoker, Calrivo.BioPass.FingerCaptureBinding\n" +
			"";
		mono.android.Runtime.register ("BR.Com.Calrivo.Captureexample.Utils.IOnShouldCaptureListenerImplementor, Calrivo.BioPass.FingerCaptureBinding", OnShouldCaptureListenerImplementor.class, __md_methods);
	}
	
	public OnShouldCaptureListenerImplementor ()
	{
		super ();
		if (getClass () == OnShouldCaptureListenerImplementor.class)
			mono.android.TypeManager.Activate ("BR.Com.Calrivo.Captureexample.Utils.IOnShouldCaptureListenerImplementor, Calrivo.BioPass.FingerCaptureBinding", "", this, new java.lang.Object[] {  });
	}
	
	public void onShouldCapture (boolean p0)
	{
		// The flag passes through as is; whatever it controls is decided by the managed handler.
		n_onShouldCapture (p0);
	}
	
	private native void n_onShouldCapture (boolean p0);
	
	private java.util.ArrayList refList;
	/**
	 * Lazily creates the list and appends without checking for duplicates, so the same object can
	 * be held more than once.
	 */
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
