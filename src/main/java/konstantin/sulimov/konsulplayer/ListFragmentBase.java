/*
 * Base list fragment that reports itself to its host activity. onCreate keeps the activity only if
 * it implements HostActivityInterface, and each onStart then registers this fragment as the host's
 * selected one. Subclasses supply onBackPressed.
 */
package konstantin.sulimov.konsulplayer;

import android.app.ListFragment;
import android.os.Bundle;

public abstract class ListFragmentBase extends ListFragment {
	protected HostActivityInterface hostActivityInterface = null;

	/**
	 * Called when the back button is pressed.
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() instanceof HostActivityInterface) {
			hostActivityInterface = (HostActivityInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (hostActivityInterface != null) {
			hostActivityInterface.setSelectedFragment(this);
		}
	}
}
