/*
 * Enumerates news kinds with fixed numeric ids; the two lookups map either an id or a title text
 * to a constant.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

public enum NewsType {
    REWARD(0),
    OPERATION(1),
    OFFER(2),
    NEW_PLAYER(3),
    OFFER_REJECT(4),
    UNKNOW(5);

    private final int id;

    NewsType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static NewsType getNewsType(int id) {
        for (NewsType type : NewsType.values()) {
            if (id == type.getId()) {
                return type;
            }
        }
        throw new IllegalArgumentException("NewsType not found = " + id);
    }

    /**
     * Case-insensitive match against the three subclass titles; any other title maps to UNKNOW, so
     * OFFER and OFFER_REJECT are never returned here.
     */
    public static NewsType getNewsType(String tittle) {
        return tittle.equalsIgnoreCase(NewsReward.TITTLE) ? REWARD : tittle.equalsIgnoreCase(NewsOperation.TITTLE) ? OPERATION : tittle
                .equalsIgnoreCase(NewsNewPlayer.TITTLE) ? NEW_PLAYER : UNKNOW;
    }
}
