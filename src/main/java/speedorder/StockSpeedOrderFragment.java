package speedorder;

import androidx.fragment.app.Fragment;

public class StockSpeedOrderFragment extends Fragment {
}
