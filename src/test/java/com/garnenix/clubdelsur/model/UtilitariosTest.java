/*
 * Pins the helpers of Utilitarios that split phone lists, read "yyyy-MM-dd HH:mm:ss" strings,
 * build readable dates and month names, and format card numbers. Robolectric supplies the
 * application Context that obtenerFechaSorteo and obtenerMes take.
 */
package com.garnenix.clubdelsur.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitariosTest {

    /**
     * Builds a timestamp that many seconds from now, in the app's format and the default time
     * zone, so the clock checks do not depend on a fixed date.
     */
    private static String dentroDe(long segundos) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + segundos * 1000));
    }

    @Test
    public void telefonosTerminadosEnNumeral() {
        // A phone counts only when a '#' follows it, so the trailing "222" is dropped; an empty
        // string gives no phones.
        assertEquals(Arrays.asList("111", "222"), Utilitarios.obtenerTelefonos("111#222#"));
        assertEquals(Collections.singletonList("111"), Utilitarios.obtenerTelefonos("111#222"));
        assertTrue(Utilitarios.obtenerTelefonos("").isEmpty());
    }

    @Test
    public void plazoYSorteoSegunLaHora() {
        assertTrue(Utilitarios.finalizoPlazo(dentroDe(-60)));
        assertFalse(Utilitarios.finalizoPlazo(dentroDe(3600)));
        assertTrue(Utilitarios.empezoSorteo(dentroDe(-60)));
        assertFalse(Utilitarios.empezoSorteo(dentroDe(3600)));
        // Text that does not parse as a date counts as past the deadline.
        assertTrue(Utilitarios.finalizoPlazo("sin fecha"));
    }

    @Test
    public void fechaYHoraPorPartes() {
        assertArrayEquals(new int[]{2030, 3, 5}, Utilitarios.obtenerAñoMesDia("2030-03-05 21:07:09"));
        assertArrayEquals(new int[]{21, 7, 9}, Utilitarios.obtenerHoraMinSeg("2030-03-05 21:07:09"));
        // Missing seconds become 0, but obtenerAñoMesDia needs the time part: without it, every
        // field is 0.
        assertArrayEquals(new int[]{20, 30, 0}, Utilitarios.obtenerHoraMinSeg("2030-03-05 20:30"));
        assertArrayEquals(new int[]{0, 0, 0}, Utilitarios.obtenerAñoMesDia("2030-03-05"));
        // A bare time yields an empty string.
        assertEquals("", Utilitarios.obtenerTiempo("21:07"));
    }

    @Test
    public void fechaDelSorteoLegible() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("5 de marzo de 2030 a las 09:05Hs", Utilitarios.obtenerFechaSorteo("2030-03-05 09:05:00", c));
        String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today's date prints as "HOY" instead of a day and month, so this check builds today's
        // date from the clock.
        assertEquals("HOY a las 21:30Hs", Utilitarios.obtenerFechaSorteo(hoy + " 21:30:00", c));
        // Month 13 wraps round to the first month.
        assertEquals("enero", Utilitarios.obtenerMes(13, c));
        assertEquals("diciembre", Utilitarios.obtenerMes(12, c));
    }

    @Test
    public void numerosDelCartonYSuFormato() {
        assertEquals(Arrays.asList(1, 2, 30), Utilitarios.obtenerNumeros("1-2-30"));
        assertTrue(Utilitarios.obtenerNumeros("").isEmpty());
        // Numbers are zero-padded to seven digits, and longer ones are kept whole.
        assertEquals("N° 0000042", Utilitarios.formatearNumeroCarton(42));
        assertEquals("N° 12345678", Utilitarios.formatearNumeroCarton(12345678));
    }
}
