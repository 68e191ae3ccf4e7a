/*
 * Converts one consumable item to and from a semicolon-joined record and sorts the gap between its
 * last two purchase dates into 5-minute buckets.
 */
package com.privotec.mobile.acs.services;

/** A consumable in-app item's purchases as user data keeps them: "id;name;prevPurchaseDate;quantity;currentPurchaseDate". */
public class ConsumableItem {

    private static final String SEPARATOR = ";";

    public String id;
    public String name;
    public long prevPurchaseDate;
    public int quantity;
    public long currentPurchaseDate;

    public ConsumableItem(String id, String name, long prevPurchaseDate, int quantity, long currentPurchaseDate) {
        this.id = id;
        this.name = name;
        this.prevPurchaseDate = prevPurchaseDate;
        this.quantity = quantity;
        this.currentPurchaseDate = currentPurchaseDate;
    }

    /**
     * Needs at least five fields: fewer throw ArrayIndexOutOfBoundsException, and a non-numeric
     * date or quantity throws NumberFormatException. A name that contains a semicolon shifts every
     * later field, since nothing escapes it.
     */
    public static ConsumableItem newConsumableItemFromString(String value) {
        String[] parts = value.split(SEPARATOR);
        return new ConsumableItem(parts[0], parts[1], Long.parseLong(parts[2]), Integer.parseInt(parts[3]), Long.parseLong(parts[4]));
    }

    /**
     * Formats the item passed in; the fields of this instance are not used.
     */
    public String consumableItemToString(ConsumableItem item) {
        return item.id + SEPARATOR + item.name + SEPARATOR + item.prevPurchaseDate + SEPARATOR + item.quantity + SEPARATOR + item.currentPurchaseDate;
    }

    /** The time between the last two purchases (dates in seconds), in the buckets the purchase analytics use. */
    public String getTimeDifferenceBetweenPurchases() {
        // Example: dates 1000 and 1750 give 750 seconds, which is 12 minutes, rounded down to 10,
        // so "10-15 MIN". A gap of exactly 40 minutes or more gives "40+ MIN".
        int minutes = (int) ((currentPurchaseDate - prevPurchaseDate) / 60);
        if (minutes < 40) {
            int rounded = minutes - minutes % 5;
            return rounded + "-" + (rounded + 5) + " MIN";
        }
        return "40+ MIN";
    }
}
