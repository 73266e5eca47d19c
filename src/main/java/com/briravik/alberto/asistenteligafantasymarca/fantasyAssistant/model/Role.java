/*
 * Playing roles with ids 1 to 4 and Spanish display names; getRole turns a numeric id back into a
 * constant and throws IllegalArgumentException for any other id.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

public enum Role {
    P(1),
    D(2),
    M(3),
    A(4);

    private final int id;

    Role(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Role getRole(int id) {
        for (Role type : Role.values()) {
            if (id == type.getId()) {
                return type;
            }
        }
        throw new IllegalArgumentException("Role not found = " + id);
    }

    public String toString() {
        String label;
        // Labels follow the ids: 1 is goalkeeper ("Portero"), 2 defender, 3 midfielder and 4
        // attacker, all in Spanish.
        switch (id) {
            case 1:
                label = "Portero";
                break;
            case 2:
                label = "Defensa";
                break;
            case 3:
                label = "Medio";
                break;
            case 4:
                label = "Atacante";
                break;
            default:
                label = "not found";
        }
        return label;
    }
}
