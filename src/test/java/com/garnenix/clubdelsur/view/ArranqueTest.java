/*
 * Follows the cold start. The launcher Intent from the package manager must name Presentacion,
 * which shows the version label, then hands over to Principal and finishes. Principal's domicilio
 * must show the configured address and servidor.enClaro must stay empty, after which a walk of the
 * view tree prints what the screen shows.
 */
package com.garnenix.clubdelsur.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnenix.clubdelsur.R;

import org.junit.Test;

/**
 * Starts the app as Android does, from the manifest's launcher activity, against the stand-in
 * server, and prints the screen it reaches with its visible texts.
 */
public class ArranqueTest extends ConServidor {

    @Test
    public void arrancaHastaLaPantallaPrincipal() throws Exception {
        Intent lanzador = contexto().getPackageManager().getLaunchIntentForPackage(contexto().getPackageName());
        Activity presentacion = crear(Presentacion.class, lanzador);
        assertEquals(lanzador.getComponent().getClassName(), Presentacion.class.getName());
        assertEquals("v1.2.1", ((TextView) presentacion.findViewById(R.id.presentacion_tv_version)).getText().toString());

        // Waits up to 15000 ms for Presentacion to start Principal.
        Principal principal = siguiente(presentacion, Principal.class, 15000);
        assertTrue(presentacion.isFinishing());
        String domicilio = ((TextView) principal.findViewById(R.id.principal_tv_domicilio)).getText().toString();
        assertEquals("Av. Libertador 1234, San Juan", domicilio);
        // The failure message prints the contents of enClaro.
        assertTrue(servidor.enClaro.toString(), servidor.enClaro.isEmpty());

        StringBuilder pantalla = new StringBuilder("Pantalla: " + principal.getClass().getSimpleName() + "\n");
        textos(principal.getWindow().getDecorView(), pantalla);
        System.out.println(pantalla);
    }

    /**
     * Walks the tree depth first, and a view that is not VISIBLE cuts off its whole subtree. A
     * TextView with empty text falls through to its content description, while groups only
     * recurse.
     */
    private static void textos(View v, StringBuilder salida) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            salida.append("  ").append(((TextView) v).getText()).append('\n');
        } else if (v.getContentDescription() != null && !(v instanceof ViewGroup)) {
            salida.append("  [").append(v.getContentDescription()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos(((ViewGroup) v).getChildAt(i), salida);
            }
        }
    }
}
