package speedorder;

import androidx.fragment.app.Fragment;

public class OptionSpeedOrderFragment extends Fragment {
}
