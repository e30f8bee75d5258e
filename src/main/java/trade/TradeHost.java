package trade;

public interface TradeHost {
}
