package com.garnenix.clubdelsur.model;

/**
 * Un numero sorteado con su posicion (1 es el primero sorteado).
 */
public class Numero {
    private final int orden;
    private final int valor;

    public Numero(int orden, int valor) {
        this.orden = orden;
        this.valor = valor;
    }

    public int getOrden() {
        return orden;
    }

    public int getValor() {
        return valor;
    }
}
