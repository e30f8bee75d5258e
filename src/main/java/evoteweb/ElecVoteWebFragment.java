package evoteweb;

import androidx.fragment.app.Fragment;

public class ElecVoteWebFragment extends Fragment {
}
