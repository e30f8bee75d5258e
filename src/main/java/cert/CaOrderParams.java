package cert;

public class CaOrderParams {
}
