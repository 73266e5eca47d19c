/*
 * Holds an immutable team id and point total, as built from each entry of the login response.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api;

public class Team {
    private final String _id;
    private final int _points;

    public Team(String id, int points) {
        _id = id;
        _points = points;
    }

    public String getId() {
        return _id;
    }

    public int getPoints() {
        return _points;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();

        sb.append("Team id: ")
                .append(_id)
                .append(" with: ")
                .append(_points)
                .append(" points");

        return sb.toString();
    }
}
