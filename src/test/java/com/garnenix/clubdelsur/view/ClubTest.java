/*
 * Drives the club app's screens under Robolectric against the server prepared by ConServidor,
 * checking the intents each button starts and what each screen shows. Each test builds its
 * activities with crear, abrirPrincipal or siguiente, then reads the started intents back from the
 * launching activity's shadow. The order of clicks and of iniciada calls must therefore match the
 * order in which the intents were queued. Steps that wait on server replies use esperar, which
 * runs the main looper until a condition holds or fails after the given milliseconds. Some tests
 * change shared state before the first screen is created: the package's versionName, Configuracion
 * values, or servidor.caer(true).
 */
package com.garnenix.clubdelsur.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Configuracion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClubTest extends ConServidor {

    /**
     * Removes and returns the next intent started from a, and fails the test if there is none, so
     * two calls in a row read two successive starts.
     */
    private static Intent iniciada(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    @Test
    public void otraVersionOfreceActualizar() {
        // The test expects this versionName to make Presentacion show a dialog with update and
        // cancel buttons.
        shadowOf(contexto().getPackageManager()).getInternalMutablePackageInfo(contexto().getPackageName()).versionName = "1.0.0";
        Presentacion p = crear(Presentacion.class, null);
        // The dialog may appear only after the server answers, so the looper runs for up to 15
        // seconds until ShadowDialog records one.
        esperar(() -> ShadowDialog.getLatestDialog() != null, 15000);
        Dialog d = ShadowDialog.getLatestDialog();
        // Update must open the store page for the package through a market: URI.
        d.findViewById(R.id.nuevaversion_bt_actualizar).performClick();
        assertEquals("market://details?id=com.garnenix.clubdelsur", iniciada(p).getDataString());
        // Cancel must start Principal and finish Presentacion; the market intent was already
        // removed by iniciada, so this call reads the next start.
        d.findViewById(R.id.nuevaversion_bt_cancelar).performClick();
        assertEquals(Principal.class.getName(), iniciada(p).getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void sinServidorAvisaYCierra() {
        // With caer(true), the test expects Presentacion to finish and show the error_server toast
        // instead of moving on.
        servidor.caer(true);
        Presentacion p = crear(Presentacion.class, null);
        // Waits on isFinishing rather than for a fixed time, because the failed request completes
        // asynchronously.
        esperar(p::isFinishing, 15000);
        assertEquals(contexto().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactosDelClub() {
        Principal p = abrirPrincipal();
        // The WhatsApp contact must be an intent limited to the com.whatsapp package, with the
        // club's number in the jid extra.
        p.findViewById(R.id.principal_ib_whatsapp).performClick();
        Intent w = iniciada(p);
        assertEquals("com.whatsapp", w.getPackage());
        assertEquals("5492641111111@s.whatsapp.net", w.getStringExtra("jid"));

        p.findViewById(R.id.principal_ib_llamar).performClick();
        // The call button shows a dialog listing the club's numbers; with two entries, clicking
        // position 1 must open the dialer on the second one.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView numeros = d.findViewById(R.id.vertelefonos_lv_numeros);
        assertEquals(2, numeros.getAdapter().getCount());
        shadowOf(numeros).performItemClick(1);
        Intent tel = iniciada(p);
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:2644333333", tel.getDataString());

        // An empty Twitter setting must hide only the Twitter button; a new Principal is created
        // so that the setting is read while the screen is built.
        Configuracion.setTwitter("");
        Principal sinTwitter = crear(Principal.class, null);
        assertEquals(View.GONE, sinTwitter.findViewById(R.id.principal_ib_twitter).getVisibility());
        assertEquals(View.VISIBLE, sinTwitter.findViewById(R.id.principal_ib_facebook).getVisibility());
    }

    @Test
    public void redesDelClubYDeLaRadio() {
        Principal p = abrirPrincipal();
        p.findViewById(R.id.principal_ib_instagram).performClick();
        assertEquals("com.instagram.android", iniciada(p).getPackage());

        // Without the apps, each page opens in VerWeb.
        shadowOf(contexto()).checkActivities(true);
        int[] botones = {R.id.principal_ib_facebook, R.id.principal_ib_instagram, R.id.principal_ib_twitter};
        String[] paginas = {"https://www.facebook.com/clubdelsur", "https://www.instagram.com/clubdelsur", "https://twitter.com/clubdelsur"};
        for (int i = 0; i < 3; i++) {
            p.findViewById(botones[i]).performClick();
            Intent web = iniciada(p);
            // The accion extra tells VerWeb which page to load: 1, 2 and 3 for facebook, instagram
            // and twitter here, and 4 to 6 for the radio buttons below. For example, i = 2 expects
            // 3 and the twitter URL.
            assertEquals(i + 1, web.getIntExtra("accion", 0));
            VerWeb v = crear(VerWeb.class, web);
            assertEquals(paginas[i], shadowOf((WebView) v.findViewById(R.id.verwev_wv_pagina)).getLastLoadedUrl());
        }

        p.findViewById(R.id.principal_ib_radio).performClick();
        // PrincipalRadio may start only after a server reply, so siguiente waits up to 15 seconds
        // before creating it.
        PrincipalRadio radio = siguiente(p, PrincipalRadio.class, 15000);
        int[] botonesRadio = {R.id.principalradio_ib_facebook, R.id.principalradio_ib_instagram, R.id.principalradio_ib_twitter};
        for (int i = 0; i < 3; i++) {
            radio.findViewById(botonesRadio[i]).performClick();
            Intent web = iniciada(radio);
            // i + 4 gives 4, 5 and 6; only the URL's ending is checked, not its host.
            assertEquals(i + 4, web.getIntExtra("accion", 0));
            VerWeb v = crear(VerWeb.class, web);
            assertTrue(shadowOf((WebView) v.findViewById(R.id.verwev_wv_pagina)).getLastLoadedUrl().endsWith("/radioclubdelsur"));
        }
    }

    @Test
    public void paginaVuelveAtras() {
        Configuracion.setFacebook("clubdelsur");
        VerWeb v = crear(VerWeb.class, new Intent(contexto(), VerWeb.class).putExtra("accion", 1));
        WebView web = v.findViewById(R.id.verwev_wv_pagina);
        // Calls the WebViewClient directly, as a tapped link would; the assertion shows that
        // VerWeb loads the link in its own WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/clubdelsur/fotos");
        assertEquals("https://www.facebook.com/clubdelsur/fotos", shadowOf(web).getLastLoadedUrl());
        // Back must be consumed (true) and must leave the WebView with no history to go back to.
        assertTrue(v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(web.canGoBack());
    }

    @Test
    public void radioSuenaConNotificacionYProgramas() {
        Principal p = abrirPrincipal();
        p.findViewById(R.id.principal_ib_radio).performClick();
        PrincipalRadio radio = siguiente(p, PrincipalRadio.class, 15000);
        radio.findViewById(R.id.principalradio_ib_whatsapp).performClick();
        assertEquals("5492645555555@s.whatsapp.net", iniciada(radio).getStringExtra("jid"));

        ImageView accion = radio.findViewById(R.id.principalradio_iv_accion);
        accion.performClick();
        // player is a static field, so it outlives the screen; the test must also see it set back
        // to null on back.
        assertNotNull(PrincipalRadio.player);
        assertEquals("http://www.clubapp.example/club_app/radio/vivo.wav",
                PrincipalRadio.player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Robolectric only records the service start, so the test builds and runs PlayerService
        // itself, then waits for its single notification.
        Intent servicio = shadowOf(radio).getNextStartedService();
        assertEquals(PlayerService.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildService(PlayerService.class, servicio).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) contexto().getSystemService(Context.NOTIFICATION_SERVICE);
        esperar(() -> shadowOf(nm).size() == 1, 15000);
        // Once the radio is playing, the action image must show the pause drawable.
        assertEquals(R.drawable.radio_pausa, shadowOf(accion.getDrawable()).getCreatedFromResId());

        radio.findViewById(R.id.principalradio_bt_programacion).performClick();
        ProgramacionRadio programas = siguiente(radio, ProgramacionRadio.class, 5000);
        ListView lista = programas.findViewById(R.id.programacionradio_lv_programas);
        assertEquals(3, lista.getAdapter().getCount());
        // populateItems lays out the rows so the first row's photo can be read; the photo loads
        // asynchronously and is waited on.
        shadowOf(lista).populateItems();
        ImageView foto = lista.getChildAt(0).findViewById(R.id.programacionradioitem_iv_foto);
        esperar(() -> foto.getDrawable() != null, 15000);

        // Leaving the radio screen must release the player and stop PlayerService.
        radio.onBackPressed();
        assertNull(PrincipalRadio.player);
        assertEquals(PlayerService.class.getName(), shadowOf(radio).getNextStoppedService().getComponent().getClassName());
    }
}
