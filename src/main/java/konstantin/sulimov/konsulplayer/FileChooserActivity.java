package konstantin.sulimov.konsulplayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import konstantin.sulimov.konsulplayer.utils.DebugUtil;

public class FileChooserActivity extends Activity implements HostActivityInterface {

    private int mode;
    private ListFragmentBase selectedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_activity);
        // On first launch the mode comes from the intent, defaulting to MODE_VID_AND_SUB;
        // after recreation it comes from saved state and the fragment is restored by the
        // framework.
        if (savedInstanceState == null) {
            mode = getIntent().getIntExtra("Mode", FileChooserFragment.MODE_VID_AND_SUB);
            DebugUtil.writeLog("Activity Mode = " + mode);
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(
                    R.id.frameContainer, new FileChooserFragment()).commit();
        } else {
            mode = savedInstanceState.getInt("Mode");
            DebugUtil.writeLog("Activity Mode = " + mode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Mode", mode);
    }

    @Override
    public void setSelectedFragment(ListFragmentBase listFragmentBase) {
        selectedFragment = listFragmentBase;
    }

    @Override
    public void onBackPressed() {
        // Assumes a fragment has already registered itself through setSelectedFragment; false
        // means the fragment had no place to go back to.
        if (!selectedFragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public int getMode() {
        return mode;
    }

    /**
     * The method is called then file is chosen.
     * @param filePath   absolute path of the file.
     */
    public void returnFilePath(String filePath) {
        Intent intent = new Intent();
        // A null path signals cancellation to the caller.
        if (filePath != null) {

            intent.putExtra("resultFilePath", filePath);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
}
