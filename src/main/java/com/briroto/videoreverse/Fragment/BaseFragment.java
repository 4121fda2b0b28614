package com.briroto.videoreverse.Fragment;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.briroto.videoreverse.MainActivity;

/**
 * Base for every screen; the default onBackPressed below shuts down the whole process rather than
 * popping a back stack.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * @param requestCode - what kind of result we got
     * @param resultCode  - result code of the request
     * @param data        - return data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onFragmentShown() {

    }

    public void onBackPressed() {
        // Cleared before exit so nothing reaches the old activity through the static field once it
        // is finishing.
        MainActivity.m_instance = null;
        ActivityCompat.finishAffinity(getActivity());
        System.runFinalizersOnExit(true);
        System.exit(0);
    }
}
