package com.garnenix.clubdelsur.model;

import java.io.Serializable;

/**
 * Una ciudad de un departamento. toString da el nombre, que es lo que muestra el combo.
 */
public class Ciudad implements Serializable {
    private int id;
    private String nombre;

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

    @Override
    public String toString() {
        return nombre;
    }
}
