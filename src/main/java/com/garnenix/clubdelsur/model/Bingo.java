/*
 * One bingo game as a serializable bean, so a whole Bingo can travel in an Intent extra; BingoTest
 * reads it back from the "bingo" extra of CrearCarton's request. Every field is plain data filled
 * by the JSON parser, and nothing here checks the range or the dates.
 */
package com.garnenix.clubdelsur.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Un bingo: rango de numeros, fechas de sorteo y de cierre ("yyyy-MM-dd HH:mm:ss"), canal de TV,
 * cantidad de sponsors y sus premios.
 */
public class Bingo implements Serializable {
    private int id;
    private String nombre;
    /**
     * Bounds of the card's number range, filled from the server's desde and hasta keys; JSONTest
     * expects 90 from hasta:90.
     */
    private int desde;
    private int hasta;
    private String fecha;
    /**
     * Compared with the current time elsewhere: when BingoTest sets it to a past value,
     * CrearCarton refuses to send the card.
     */
    private String fechaCierre;
    private String estado;
    private boolean pago;
    private String canal;
    private int sponsors;
    /**
     * Starts as an empty list, so a Bingo whose prizes are never set yields an empty list;
     * setPremios keeps the caller's list itself.
     */
    private List<Premio> premios = new ArrayList<Premio>();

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

    public int getDesde() {
        return desde;
    }

    public void setDesde(int desde) {
        this.desde = desde;
    }

    public int getHasta() {
        return hasta;
    }

    public void setHasta(int hasta) {
        this.hasta = hasta;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaCierre() {
        return fechaCierre;
    }

    public void setFechaCierre(String fechaCierre) {
        this.fechaCierre = fechaCierre;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setPago(boolean pago) {
        this.pago = pago;
    }

    public String getCanal() {
        return canal;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public int getSponsors() {
        return sponsors;
    }

    public void setSponsors(int sponsors) {
        this.sponsors = sponsors;
    }

    public List<Premio> getPremios() {
        return premios;
    }

    public void setPremios(List<Premio> premios) {
        this.premios = premios;
    }
}
