package cert;

/** The certificate order in progress, as the login helper hands it out. */
public class CaOrderData {
}
