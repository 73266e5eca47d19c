/*
 * Holds a league manager's identity plus a set of alternative names, so one manager can be matched
 * by any of several spellings; the first name given is kept as the display name.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Manager {

    private final String _email;

    private final String _id;

    private final Set<String> _names;

    private final String _name;

    public Manager(JsonObject managerObject) {
        _email = managerObject.get("email").getAsString();
        _id = managerObject.get("id").getAsString();
        _names = new HashSet<String>();
        _name = managerObject.get("manager_name").getAsString();
        _names.add(_name);
    }

    public Manager(String name) {
        _email = "no@mail.com";
        // Synthetic id derived from the name, e.g. "LaLiga" gives "LaLigaManagerId".
        _id = name + "ManagerId";
        _names = new HashSet<String>();
        _names.add(name);
        _name = name;
    }

    String getName() {
        return _name;
    }

    void addName(String name) {
        _names.add(name);
    }

    public List<String> getNames() {
        return new ArrayList<String>(_names);
    }

    boolean is(String name) {
        boolean result = false;
        // Matching ignores case, while the set itself only drops exact duplicates, so "X" and "x"
        // are both stored but either one matches both.
        for (String playerName : _names) {
            if (name.equalsIgnoreCase(playerName)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
