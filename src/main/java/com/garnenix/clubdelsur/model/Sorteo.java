package com.garnenix.clubdelsur.model;

import java.util.ArrayList;
import java.util.List;

/**
 * El sorteo de un premio: su estado ("PENDIENTE" mientras se sortea), el canal y los numeros
 * sorteados, el mas reciente primero.
 */
public class Sorteo {
    private int id;
    private int ganadores;
    private String estado;
    private String canal;
    private List<Numero> numeros = new ArrayList<Numero>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGanadores(int ganadores) {
        this.ganadores = ganadores;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCanal() {
        return canal;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public List<Numero> getNumeros() {
        return numeros;
    }
}
