package com.garnenix.clubdelsur.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Un departamento con sus ciudades. toString da el nombre, que es lo que muestra el combo.
 */
public class Departamento implements Serializable {
    private int id;
    private String nombre;
    private List<Ciudad> ciudades = new ArrayList<Ciudad>();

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

    public List<Ciudad> getCiudades() {
        return ciudades;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
