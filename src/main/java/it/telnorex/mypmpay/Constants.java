package it.telnorex.mypmpay;

/**
 * Both action strings are matched by the receiving app and must stay exactly as written.
 */
public class Constants {
    /**
     *Intent action to provide the payment operation
     */
    public static final String ACTION_PAYMENT = "com.ingenico.pos.external.pay" ;
    /**
     *Intent action to provide the reversal operation
     */
    public static final String ACTION_REVERSAL = "com.ingenico.pos.external.reversal" ;
}
