package com.garnenix.clubdelsur.view;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.Carton;
import com.garnenix.clubdelsur.model.Configuracion;
import com.garnenix.clubdelsur.model.Premio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {
    @Test
    public void cadaPantallaSeCrea() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Configuracion.setWhatsapp("");
        Configuracion.setTelefono("");
        Configuracion.setFacebook("");
        Configuracion.setInstagram("");
        Configuracion.setTwitter("");
        Configuracion.setRadioWhatsapp("");
        Configuracion.setRadioFacebook("");
        Configuracion.setRadioInstagram("");
        Configuracion.setRadioTwitter("");
        Bingo bingo = new Bingo();
        bingo.setId(1);
        bingo.setNombre("B");
        bingo.setFecha("2030-01-01 10:00:00");
        bingo.setFechaCierre("2030-01-01 09:00:00");
        bingo.setCanal("");
        bingo.setDesde(1);
        bingo.setHasta(90);
        bingo.setSponsors(2);
        Carton carton = new Carton();
        carton.setId(7);
        carton.setNumeros("1-2-3-4-5-6-7-8-9-10-11-12-13-14-15");
        Premio premio = new Premio();
        premio.setOrden(1);
        Class<?>[] clases = {Presentacion.class, Principal.class, PresentacionBingo.class, PrincipalBingo.class,
                Registro.class, RegistroVerificarCodigo.class, CrearCarton.class, VerCarton.class, VerSorteo.class,
                PrincipalRadio.class, ProgramacionRadio.class, VerWeb.class};
        for (Class<?> c : clases) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
            i.putExtra("bingo", bingo);
            i.putExtra("carton", carton);
            i.putExtra("premio", premio);
            i.putExtra("usuario", new com.garnenix.clubdelsur.model.Usuario());
            Activity a = Robolectric.buildActivity((Class<Activity>) c, i).setup().get();
            assertNotNull(a);
        }
    }
}
