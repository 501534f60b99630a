package com.TortaRen.ChinaAlbanianNews.ui;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.TortaRen.ChinaAlbanianNews.MainActivity;

/**
 * Base of the screens that MainActivity hosts, giving them their host.
 */
public class MainActivityFragment extends Fragment {

    /**
     * The hosting MainActivity, or null when the fragment is detached or hosted elsewhere.
     */
    @Nullable
    public MainActivity getMainActivity() {
        Activity activity = getActivity();
        // instanceof is false for null, so a detached fragment gets null, not a cast failure.
        return activity instanceof MainActivity ? (MainActivity) activity : null;
    }
}
