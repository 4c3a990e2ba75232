package com.garnenix.clubdelsur.view;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Una sola cola de solicitudes de Volley para todo el proceso, sobre el contexto de la aplicacion.
 */
public class MyClubSingleton {
    private static MyClubSingleton instancia;
    private final RequestQueue requestQueue;

    private MyClubSingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MyClubSingleton getInstance(Context context) {
        if (instancia == null) {
            instancia = new MyClubSingleton(context);
        }
        return instancia;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
