package launch;

/** Posted before the web auction opens: the branch of the stock account it is for. */
public class WebAuctionEvent {
    public final String branchNo;

    public WebAuctionEvent(String branchNo) {
        this.branchNo = branchNo;
    }
}
