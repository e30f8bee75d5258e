package speedsetting;

import androidx.fragment.app.Fragment;

/** The speed-order settings screen. */
public class SpeedOrderPreferenceFragment extends Fragment {
}
