package speedorder;

import androidx.fragment.app.Fragment;

public class FuturesSpeedOrderFragment extends Fragment {
}
