/*
 * One prize of a bingo: its server id, the name shown, its place in the draw order and whether it
 * is paid in money.
 */
package com.garnenix.clubdelsur.model;

import java.io.Serializable;

/**
 * Un premio de un bingo, sorteado segun su orden.
 */
public class Premio implements Serializable {
    private int id;
    private String nombre;
    private int orden;
    /**
     * Filled from the server's es_dinero key; in JSONTest 1 gives true and 0 gives false.
     */
    private boolean esDinero;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public boolean isEsDinero() {
        return esDinero;
    }

    public void setEsDinero(boolean esDinero) {
        this.esDinero = esDinero;
    }
}
