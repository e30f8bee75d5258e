package com.dralavia;

import androidx.fragment.app.Fragment;

public class SyncResultFragment extends Fragment {
}
