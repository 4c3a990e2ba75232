/*
 * One bingo card kept for the local user: its id, the bingo it belongs to by id and name, a date
 * string, its numbers and a verified flag.
 */
package com.garnenix.clubdelsur.model;

import java.io.Serializable;

/**
 * Un carton de bingo: sus 15 numeros van en una cadena "n1-n2-...-n15".
 */
public class Carton implements Serializable {
    private int id;
    private int idBingo;
    /**
     * Utilitarios.obtenerNumeros turns this back into integers, so "1-2-30" gives 1, 2 and 30; an
     * empty string gives no numbers.
     */
    private String numeros;
    private String fecha;
    private String nombreBingo;
    private boolean verificado;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdBingo() {
        return idBingo;
    }

    public void setIdBingo(int idBingo) {
        this.idBingo = idBingo;
    }

    public String getNumeros() {
        return numeros;
    }

    public void setNumeros(String numeros) {
        this.numeros = numeros;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getNombreBingo() {
        return nombreBingo;
    }

    public void setNombreBingo(String nombreBingo) {
        this.nombreBingo = nombreBingo;
    }

    public void setVerificado(boolean verificado) {
        this.verificado = verificado;
    }
}
