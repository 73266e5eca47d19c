/*
 * Lists player availability states, each with a numeric id (no constant uses id 1) and a Spanish
 * label from toString. getFootballerState maps an id back to its constant and throws
 * IllegalArgumentException for an unknown id, such as 1.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

public enum FootballerState {
        OK(0),
        DOUBTFUL(2),
        INJURED(3),
        SUSPENDED(4),
        UNKNOW(5);

        private final int id;

        FootballerState(int id) {
            this.id = id;
        }

        public int getId() { return id; }

    public static FootballerState getFootballerState(int id){
        for (FootballerState type : FootballerState.values()) {
            if (id == type.getId()) {
                return type;
            }
        }
        throw new IllegalArgumentException("FootballerState not found = " + id);
    }

    /**
     * Picks the label by id; each of the five constants has its own case, so "not found" is never
     * returned for them.
     */
    public String toString() {
        String nombre;
        switch(id) {
            case 0:
                nombre = "Ok";
                break;
            case 2:
                nombre = "Dudoso";
                break;
            case 3:
                nombre = "Lesionado";
                break;
            case 4:
                nombre = "Sancionado";
                break;
            case 5:
                nombre = "desconocido";
                break;
            default:
                nombre = "not found";
                break;
        }

        return nombre;
    }
    }
