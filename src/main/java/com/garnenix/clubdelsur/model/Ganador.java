/*
 * Serializable prize-winner record. JSON.parseJsonVerificarGanador builds one for each readable
 * "premios" entry, copying id, ganadores and orden, storing "nombre" as nombrePremio, and setting
 * esDinero from es_dinero == 1.
 */
package com.garnenix.clubdelsur.model;

import java.io.Serializable;

public class Ganador implements Serializable {
    private int id;
    private int ganadores;
    private int orden;
    private String nombrePremio;
    /**
     * True only when the server's es_dinero value was exactly 1.
     */
    private boolean esDinero;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGanadores() {
        return ganadores;
    }

    public void setGanadores(int ganadores) {
        this.ganadores = ganadores;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getNombrePremio() {
        return nombrePremio;
    }

    public void setNombrePremio(String nombrePremio) {
        this.nombrePremio = nombrePremio;
    }

    public boolean isEsDinero() {
        return esDinero;
    }

    public void setEsDinero(boolean esDinero) {
        this.esDinero = esDinero;
    }
}
