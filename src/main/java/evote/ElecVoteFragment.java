package evote;

import evoteweb.ElecVoteWebFragment;

/** Electronic voting; the older screen shows the same web page. */
public class ElecVoteFragment extends ElecVoteWebFragment {
}
