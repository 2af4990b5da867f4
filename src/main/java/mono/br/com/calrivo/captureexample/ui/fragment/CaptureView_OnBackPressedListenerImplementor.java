/*
 * Forwards the back-press callback of CaptureView's listener interface to a managed .NET peer
 * through the private native method registered in the static block. The constructor activates the
 * managed peer only when this exact class is instantiated, and refList keeps objects added by the
 * runtime reachable until monodroidClearReferences empties it.
 */
package mono.br.com.calrivo.captureexample.ui.fragment;

public class CaptureView_OnBackPressedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		br.com.calrivo.captureexample.ui.fragment.CaptureView.OnBackPressedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBackPressed:()V:GetOnBackPressedHandler:BR.Com.Calrivo.Captureexample.UI.Fragment.CaptureView/IOnBackPressedListenerInvoker, Calrivo.BioPass.FingerCaptureBinding\n" +
			"";
		// Registration runs once, at class initialization, binding n_onBackPressed to the managed
		// nested implementor type before any instance can call it.
		mono.android.Runtime.register ("BR.Com.Calrivo.Captureexample.UI.Fragment.CaptureView+IOnBackPressedListenerImplementor, Calrivo.BioPass.FingerCaptureBinding", CaptureView_OnBackPressedListenerImplementor.class, __md_methods);
	}
	
	public CaptureView_OnBackPressedListenerImplementor ()
	{
		super ();
		// Subclasses skip this activation, so only a direct instance triggers it.
		if (getClass () == CaptureView_OnBackPressedListenerImplementor.class)
			mono.android.TypeManager.Activate ("BR.Com.Calrivo.Captureexample.UI.Fragment.CaptureView+IOnBackPressedListenerImplementor, Calrivo.BioPass.FingerCaptureBinding", "", this, new java.lang.Object[] {  });
	}
	
	public void onBackPressed ()
	{
		n_onBackPressed ();
	}
	
	private native void n_onBackPressed ();
	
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
