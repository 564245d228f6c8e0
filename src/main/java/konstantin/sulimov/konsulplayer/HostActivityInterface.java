/*
 * Contract a host activity offers fragments: it records the selected fragment and reports a mode.
 */
package konstantin.sulimov.konsulplayer;

public interface HostActivityInterface {
	void setSelectedFragment(ListFragmentBase listFragment);

	int getMode();
}
