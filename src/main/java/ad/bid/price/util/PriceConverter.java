package ad.bid.price.util;

/**
 * Turns an ad network's ECPM level into the win price sent back to it.
 */
public class PriceConverter {

    /**
     * The ECPM level is already the price the bid was made with (notifyBidPrice gets the same
     * number), so the win price is that number, unchanged: 100 stays 100.
     */
    public static int convertPrice(int ecpmLevel) {
        return ecpmLevel;
    }
}
