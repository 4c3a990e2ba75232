/*
 * The player registered on this device, kept as a serializable bean so PrincipalBingo can receive
 * it in its "usuario" extra. Every field except the id is a free string and nothing here checks
 * its format; BingoTest stores the phone with its country prefix.
 */
package com.garnenix.clubdelsur.model;

import java.io.Serializable;

/**
 * La persona registrada para jugar al bingo.
 */
public class Usuario implements Serializable {
    private int id;
    private String nombre;
    private String telefono;
    private String dni;
    private String direccion;
    /**
     * Filled from the server's ciudad key, per JSONTest.
     */
    private String localidad;
    private String departamento;

    /**
     * Leaves id at 0 and every string null.
     */
    public Usuario() {
    }

    /**
     * Six string parameters in a row, so swapping two still compiles; keep the order name, phone,
     * national id, address, city, department that the tests use.
     */
    public Usuario(int id, String nombre, String telefono, String dni, String direccion, String localidad, String departamento) {
        this.id = id;
        this.nombre = nombre;
        this.telefono = telefono;
        this.dni = dni;
        this.direccion = direccion;
        this.localidad = localidad;
        this.departamento = departamento;
    }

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

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getDepartamento() {
        return departamento;
    }

    public void setDepartamento(String departamento) {
        this.departamento = departamento;
    }
}
