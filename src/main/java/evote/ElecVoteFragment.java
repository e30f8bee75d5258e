package evote;

import androidx.fragment.app.Fragment;

public class ElecVoteFragment extends Fragment {
}
