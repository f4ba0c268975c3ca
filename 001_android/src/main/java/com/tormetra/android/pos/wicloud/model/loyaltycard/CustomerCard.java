/*
 * Gson-filled answer of the loyaltycard lookup. It is Serializable so that a card can be kept in a
 * bundle.
 */
package com.tormetra.android.pos.wicloud.model.loyaltycard;

import java.io.Serializable;

/**
 * A customer's loyalty card at wicloud: its id, number, the customer's e-mail and coins.
 */
public class CustomerCard implements Serializable {

    private String id;

    private String cardnumber;

    private String email;

    private int coins;

    public String getId() {
        return id;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public String getEmail() {
        return email;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * The coin balance is the only field that can change after parsing. coins is a primitive, so a
     * missing key reads as 0.
     */
    public void setCoins(int coins) {
        this.coins = coins;
    }
}
