package cert;

/** Who a certificate order is for: broker, bridge (session) id, channel and device. */
public class CaOrderParams {
	public String brokerId = "";
	public String brokerName = "";
	public String bridgeId = "";
	public String channel = "";
	public String deviceId = "";
	public String serialNo = "";
}
