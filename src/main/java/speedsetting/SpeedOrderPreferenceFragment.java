package speedsetting;

import androidx.fragment.app.Fragment;

public class SpeedOrderPreferenceFragment extends Fragment {
}
