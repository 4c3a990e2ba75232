/*
 * Holds app-wide settings in static fields shared by every caller, with plain static getters and
 * setters and no instance state. JSON.parseJsonConfiguracion fills the social links, channel,
 * address, phone, version and store link. JSON.parseJsonConfiguracionRadio fills the radio fields.
 * JSON.parseJsonObtenerCiudadDepto clears and refills the department list through
 * getDepartamentos(). String fields stay null and radioProgramas stays 0 until those parsers run.
 */
package com.garnenix.clubdelsur.model;

import java.util.ArrayList;
import java.util.List;

public class Configuracion {
    public static String facebook, instagram, twitter, whatsapp, domicilio, telefono;
    public static String radio, radioFacebook, radioInstagram, radioTwitter, radioWhatsapp;
    /**
     * Filled with getInt from "radio_programas", so a value that getInt cannot read makes the
     * radio parse return false.
     */
    public static int radioProgramas;

    public static String canal;
    public static String version;
    public static String playstore;
    /**
     * Starts as an empty list rather than null, so the city parser's clear() and add() work before
     * any set call. The getter returns this same list, so changes made through it are seen by
     * every caller.
     */
    public static List<Departamento> departamentos = new ArrayList<Departamento>();

    public static String getFacebook() {
        return facebook;
    }

    public static void setFacebook(String facebook) {
        Configuracion.facebook = facebook;
    }

    public static String getInstagram() {
        return instagram;
    }

    public static void setInstagram(String instagram) {
        Configuracion.instagram = instagram;
    }

    public static String getTwitter() {
        return twitter;
    }

    public static void setTwitter(String twitter) {
        Configuracion.twitter = twitter;
    }

    public static String getWhatsapp() {
        return whatsapp;
    }

    public static void setWhatsapp(String whatsapp) {
        Configuracion.whatsapp = whatsapp;
    }

    public static String getDomicilio() {
        return domicilio;
    }

    public static void setDomicilio(String domicilio) {
        Configuracion.domicilio = domicilio;
    }

    public static String getTelefono() {
        return telefono;
    }

    public static void setTelefono(String telefono) {
        Configuracion.telefono = telefono;
    }

    public static String getRadio() {
        return radio;
    }

    public static void setRadio(String radio) {
        Configuracion.radio = radio;
    }

    public static String getRadioFacebook() {
        return radioFacebook;
    }

    public static void setRadioFacebook(String radioFacebook) {
        Configuracion.radioFacebook = radioFacebook;
    }

    public static String getRadioInstagram() {
        return radioInstagram;
    }

    public static void setRadioInstagram(String radioInstagram) {
        Configuracion.radioInstagram = radioInstagram;
    }

    public static String getRadioTwitter() {
        return radioTwitter;
    }

    public static void setRadioTwitter(String radioTwitter) {
        Configuracion.radioTwitter = radioTwitter;
    }

    public static String getRadioWhatsapp() {
        return radioWhatsapp;
    }

    public static void setRadioWhatsapp(String radioWhatsapp) {
        Configuracion.radioWhatsapp = radioWhatsapp;
    }

    public static int getRadioProgramas() {
        return radioProgramas;
    }

    public static void setRadioProgramas(int radioProgramas) {
        Configuracion.radioProgramas = radioProgramas;
    }

    public static String getCanal() {
        return canal;
    }

    public static void setCanal(String canal) {
        Configuracion.canal = canal;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        Configuracion.version = version;
    }

    public static String getPlaystore() {
        return playstore;
    }

    public static void setPlaystore(String playstore) {
        Configuracion.playstore = playstore;
    }

    public static List<Departamento> getDepartamentos() {
        return departamentos;
    }

    /**
     * Replaces the list reference, so anything still holding the list from an earlier
     * getDepartamentos() call keeps seeing the old one.
     */
    public static void setDepartamentos(List<Departamento> departamentos) {
        Configuracion.departamentos = departamentos;
    }
}
