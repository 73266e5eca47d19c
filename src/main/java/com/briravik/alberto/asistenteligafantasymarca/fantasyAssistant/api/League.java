package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api;

/**
 * Immutable value holding a league's id and name as reported at login. Equality and hash code use
 * the id, so a League can key the HashMaps of the API and the assistant.
 */
public class League {
    private final String _id;
    private final String _name;

    public League(String id, String name) {
        _id = id;
        _name = name;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    @Override
    public boolean equals(Object o) {
        // Names are not compared, so two leagues with the same id and different names are equal. A
        // null id throws here and in hashCode.
        return o instanceof League && _id.equals(((League) o).getId());
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }
}
