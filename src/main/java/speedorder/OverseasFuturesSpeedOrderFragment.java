package speedorder;

import androidx.fragment.app.Fragment;

public class OverseasFuturesSpeedOrderFragment extends Fragment {
}
