package com.tormetra.android.pos.wicloud.model.loyaltycard;

import java.io.Serializable;

/**
 * A customer's loyalty card at wicloud: its id, number and coins.
 */
public class CustomerCard implements Serializable {

    private String id;

    private String cardnumber;

    private int coins;

    public String getId() {
        return id;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public int getCoins() {
        return coins;
    }
}
