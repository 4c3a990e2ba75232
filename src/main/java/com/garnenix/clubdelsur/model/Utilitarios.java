package com.garnenix.clubdelsur.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garnenix.clubdelsur.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Esta clase engloba diferentes funciones para realizar tareas especificas del programa.
 */
public class Utilitarios {

    /**
     * Obtiene todos los telefonos de un club.
     * @param cadena Cadena que contiene todos los telefonos de un club, cada telefono es separado por un caracter especial '#'.
     * @return Un ArrayList con todos los telefonos obtenidos en la cadena.
     */
    public static ArrayList<String> obtenerTelefonos( String cadena ) {
        // Each phone number must end with a '#'. Text after the last '#' is dropped, so "111#222"
        // gives only [111]. An empty string gives an empty list.
        ArrayList<String> telefonos = new ArrayList<>();
        int inicio = 0;
        for( int i = 0; i < cadena.length(); i++ ) {
            if( cadena.substring(i, i + 1).equals("#") ) {
                telefonos.add( cadena.substring( inicio, i ) );
                inicio = i + 1;
            }
        }
        return telefonos;
    }

    /**
     * Verifica si la fecha de finalizacion del plazo de renovacion o compra de un carton ya finalizo.
     * @param fecha Fecha de finalizacion del plazo de renovacion o compra de cartones.
     * @return true si la fechas de finalizacion del plazo ya termino, false en caso contrario.
     */
    public static boolean finalizoPlazo( String fecha ) {
        boolean finalizo = false;

        // If the text has no date part, the helpers return zeros, and lenient Calendar then reads
        // the deadline as a moment long past, so the result is true. Only an exception thrown in
        // this block gives false.
        try {
            Date fechaActual = Calendar.getInstance().getTime();

            int[] añoMesDia = obtenerAñoMesDia( fecha );

            int[] horaMinSeg = obtenerHoraMinSeg( fecha );

            Calendar calendarFechaPlazo = Calendar.getInstance();
            // Calendar months start at 0, so month 3 in the text is set as 2. Milliseconds are not
            // cleared and keep the value from getInstance().
            calendarFechaPlazo.set( añoMesDia[0], añoMesDia[1] - 1, añoMesDia[2], horaMinSeg[0], horaMinSeg[1], horaMinSeg[2] );
            Date fechaPlazo = calendarFechaPlazo.getTime();
            // Strictly after: at the exact deadline second the period has not ended yet.
            finalizo = fechaActual.after( fechaPlazo );
        } catch ( Exception e ) {
            Log.d("#####", "ERROR finalizoPlazo(): " + e.getMessage() );
        }
        return finalizo;
    }

    /**
     * Same rules as finalizoPlazo: true only once the current moment is strictly after the draw
     * time.
     */
    public static boolean empezoSorteo( String fecha ) {
        boolean empezo = false;

        try {
            Date fechaActual = Calendar.getInstance().getTime();

            int[] añoMesDia = obtenerAñoMesDia( fecha );

            int[] horaMinSeg = obtenerHoraMinSeg( fecha );

            Calendar calendarFechaSorteo = Calendar.getInstance();
            calendarFechaSorteo.set( añoMesDia[0], añoMesDia[1] - 1, añoMesDia[2], horaMinSeg[0], horaMinSeg[1], horaMinSeg[2] );
            Date fechaSorteo = calendarFechaSorteo.getTime();
            empezo = fechaActual.after( fechaSorteo );
        } catch ( Exception e ) {
            Log.d("#####", "ERROR empezoSorteo(): " + e.getMessage() );
        }
        return empezo;
    }

    /**
     * Arma un texto con el dia, mes, año y hora de la fecha y hora.
     * @param fecha cadena con fecha y hora.
     * @param c contexto.
     * @return Fecha y hora rearmada en texto con un mejor formato para mostrar al usuario.
     */
    public static String obtenerFechaSorteo( String fecha, Context c ) {
        try {
            int[] añoMesDia = obtenerAñoMesDia( fecha );
            int[] horaMinSeg = obtenerHoraMinSeg( fecha );
            Calendar calendar = Calendar.getInstance();
            String horaLegible = String.valueOf( horaMinSeg[0] );
            // Pads to two digits, so hour 9 and minute 5 show as "09:05".
            if( horaMinSeg[0] < 10 ) horaLegible = "0" + horaMinSeg[0];
            String minutosLegible = String.valueOf( horaMinSeg[1] );
            if( horaMinSeg[1] < 10 ) minutosLegible = "0" + horaMinSeg[1];
            // Compares with today's date in the device's default time zone. The +1 turns the
            // 0-based Calendar month back into the 1-based month of the text.
            if( ( añoMesDia[0] == calendar.get( Calendar.YEAR ) ) && ( añoMesDia[1] == ( calendar.get( Calendar.MONTH ) + 1 ) ) && ( añoMesDia[2] == calendar.get( Calendar.DAY_OF_MONTH ) ) ) {
                return "HOY a las " + horaLegible + ":" + minutosLegible + "Hs";
            }
            // For example, day 5 of month 3 at 21:07 gives "5 de " + name of month 3 + " de " +
            // year + " a las 21:07Hs".
            return añoMesDia[2] + " de " + obtenerMes( añoMesDia[1], c ) + " de " + añoMesDia[0] + " a las " + horaLegible + ":" + minutosLegible +"Hs";
        } catch ( Exception e ) {
            // Unparseable text usually arrives here as zeros and produces a string anyway. An
            // empty result only comes from an exception raised in this method, such as a null
            // Context.
            return "";
        }
    }

    /**
     * Obtiene por separado el año, mes y dia de una cadena con la fecha y hora.
     * @param cadena Fecha y hora.
     * @return Array con año, mes y dia.
     */
    public static int[] obtenerAñoMesDia( String cadena ) {
        int[] añoMesDia = new int[3];
        try {
            String fecha = obtenerFecha( cadena );
            int n = 0;
            int inicio = 0;
            // The last character is never taken as a separator. The final field is parsed after
            // the loop. More than three fields end with an index error, and the array keeps the
            // fields parsed before it. Fields that were not parsed stay 0.
            for( int i = 0; i < fecha.length() - 1; i++ ) {
                if( fecha.substring(i, i + 1).equals("-") ) {
                    añoMesDia[n] = Integer.parseInt( fecha.substring( inicio, i ) );
                    n++;
                    inicio = i + 1;
                }
            }
            añoMesDia[n] = Integer.parseInt( fecha.substring( inicio ) );
        } catch( Exception e ) {
            Log.d( "#####", "ERROR obtenerAñoMesDia() " + e.getMessage() );
        }

        return añoMesDia;
    }

    /**
     * Obtiene por separado las horas, minutos y segundos de una cadena con la fecha y la hora.
     * @param cadena Fecha y hora.
     * @return Array con horas, minutos y segundos.
     */
    public static int[] obtenerHoraMinSeg( String cadena ) {
        int[] horaMinSeg = new int[3];
        try {
            String hora = obtenerTiempo( cadena );
            int n = 0;
            int inicio = 0;
            // A time without seconds, such as "20:30", gives {20, 30, 0}.
            for( int i = 0; i < hora.length() - 1; i++ ) {
                if( hora.substring(i, i + 1).equals(":") ) {

                    horaMinSeg[n] = Integer.parseInt( hora.substring( inicio, i ) );
                    n++;
                    inicio = i + 1;
                }
            }
            horaMinSeg[n] = Integer.parseInt( hora.substring( inicio ) );
        } catch( Exception e ) {
            Log.d( "#####", "ERROR obtenerHoraMinSeg() " + e.getMessage() );
        }

        return horaMinSeg;
    }

    /**
     * Obtiene la fecha de una cadena con la fecha y hora.
     * @param cadena Cadena con la fecha y hora.
     * @return Texto con la fecha.
     */
    public static String obtenerFecha( String cadena ) {
        // Splits at the first space. Text with no space gives "", which then makes the callers'
        // parsing fail.
        for( int i = 0; i < cadena.length(); i++ ) {
            if( cadena.substring(i, i + 1).equals(" ") ) {
                return cadena.substring( 0, i );
            }
        }

        return "";
    }

    /**
     * Obtiene la hora de una cadena con fecha y hora.
     * @param cadena Cadena con la fecha y la hora.
     * @return Texto con la hora.
     */
    public static String obtenerTiempo( String cadena ) {
        // Everything after the first space is returned, including any later spaces.
        for( int i = 0; i < cadena.length(); i++ ) {
            if( cadena.substring(i, i + 1).equals(" ") ) {
                return cadena.substring( i + 1 );
            }
        }

        return "";
    }

    /**
     * Obtiene el nombre del mes de un numero que representa el mes.
     * @param mes Numero que representa un mes del año.
     * @param c contexto.
     * @return Nombre del mes.
     */
    public static String obtenerMes( int mes, Context c ) {
        // Valid range is 1 to 12. Any other value gets the enero name instead of failing.
        switch ( mes ) {
            case 1:
                return c.getString( R.string.enero );
            case 2:
                return c.getString( R.string.febrero );
            case 3:
                return c.getString( R.string.marzo );
            case 4:
                return c.getString( R.string.abril );
            case 5:
                return c.getString( R.string.mayo );
            case 6:
                return c.getString( R.string.junio );
            case 7:
                return c.getString( R.string.julio );
            case 8:
                return c.getString( R.string.agosto );
            case 9:
                return c.getString( R.string.septiembre );
            case 10:
                return c.getString( R.string.octubre );
            case 11:
                return c.getString( R.string.noviembre );
            case 12:
                return c.getString( R.string.diciembre );
            default:
                return c.getString( R.string.enero );
        }
    }

    /**
     * Formatea el numero del carton rellenando sus dígitos con 0 a la izquierda hasta 7 cifras.
     * @param nroCarton Numero del carton.
     * @return Numero del carton formateado.
     */
    public static String formatearNumeroCarton( int nroCarton ) {
        String nro = String.valueOf( nroCarton );
        // 42 gives "N° 0000042". Numbers with 7 or more digits get no zeros.
        int cantCeros = 7 - nro.length();
        String ceros = "";
        for( int j = 0; j < cantCeros; j++ ) {
            ceros = ceros + "0";
        }
        return "N° " + ceros + nro;
    }

    /**
     * Obtiene todos los numeros grabados en una cadena.
     * @param cadena Cadena con todos los numeros para formar un carton.
     * @return Lista con todos los numeros del carton.
     */
    public static List<Integer> obtenerNumeros( String cadena ) {
        List<Integer> lista = new ArrayList<>();
        // An empty string gives an empty list. Non-numeric pieces throw NumberFormatException to
        // the caller, and so do empty ones, such as in "1--2".
        if( !cadena.isEmpty() ) {
            int inicio = 0;
            for( int i = 0; i < cadena.length() - 1; i++ ) {
                if( cadena.substring(i, i + 1).equals("-") ) {
                    lista.add( Integer.parseInt( cadena.substring( inicio, i ) ) );
                    inicio = i + 1;
                }
            }
            lista.add( Integer.parseInt( cadena.substring( inicio ) ) );
        }
        return lista;
    }

    /**
     * Obtiene un uri de la pagina de facebook para abrir desde la app.
     * @param context Contexto.
     * @param face facebook identificador.
     * @return URI.
     */
    public static String getFacebookPageURL( Context context, String face ) {
        PackageManager pm = context.getPackageManager();
        try {
            int versionCode = pm.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=https://www.facebook.com/" + face;
            } else { //older versions of fb app
                return "fb://page/" + face;
            }
        } catch ( PackageManager.NameNotFoundException e) {
            return "https://www.facebook.com/" + face + "/"; //normal web url
        }
    }
}
