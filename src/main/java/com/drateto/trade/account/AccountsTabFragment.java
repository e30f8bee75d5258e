package com.drateto.trade.account;

import androidx.fragment.app.Fragment;

public class AccountsTabFragment extends Fragment {
}
