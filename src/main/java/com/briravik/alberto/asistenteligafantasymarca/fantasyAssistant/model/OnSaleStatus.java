/*
 * Market status of a footballer with numeric ids 0 to 4; getOnSaleStatus maps an id back to its
 * constant and toString gives a compact label for each.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

public enum OnSaleStatus {
    NOT_ON_SALE(0),
    ON_SALE_BY_LA_LIGA(1),
    ON_SALE_BY_OTHER_PLAYER(2),
    OWNED_BY_YOU(3),
    OWNED_BY_OTHER_PLAYER(4);

    private final int id;

    OnSaleStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear search over values(); an id outside 0 to 4 throws IllegalArgumentException rather
     * than returning null.
     */
    public static OnSaleStatus getOnSaleStatus(int id) {
        for (OnSaleStatus type : OnSaleStatus.values()) {
            if (id == type.getId()) {
                return type;
            }
        }
        throw new IllegalArgumentException("OnSaleStatus not found = " + id);
    }

    public String toString() {
        String label;
        // Switches on the numeric id rather than the constant, so each label stays tied to the id
        // declared above.
        switch (id) {
            case 0:
                label = "NotOnSale";
                break;
            case 1:
                label = "OnSaleByLaLiga";
                break;
            case 2:
                label = "OnSaleByOtherPlayer";
                break;
            case 3:
                label = "OwnedByYou";
                break;
            case 4:
                label = "OwnedByOtherPlayer";
                break;
            default:
                label = "not found";
        }
        return label;
    }
}
