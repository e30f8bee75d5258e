package order;

import androidx.fragment.app.Fragment;

public class SoOrderFragment extends Fragment {
}
