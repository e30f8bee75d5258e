package com.drateto.trade.secarea;

import androidx.fragment.app.Fragment;

public class BranchMapListFragment extends Fragment {
}
