/*
 * Turns server JSON responses into model objects, ids or flags, or writes them into the static
 * Configuracion. Each public parser takes an already parsed JSONObject and reads one or more named
 * arrays. Parse errors are logged under the tag "#####" and reported through a sentinel: null, -1,
 * false or an empty list. Where an array holds several entries, most parsers overwrite the same
 * object's fields on each entry, so the last entry wins. parseJsonObtenerCiudadDepto fills
 * Configuracion's department list and relies on the private agregarCiudad to attach each city to a
 * department already loaded.
 */
package com.garnenix.clubdelsur.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {

    /**
     * True only when "gano" exists and has at least one entry, and the entries themselves are not
     * read. A missing key makes optJSONArray return null, so length() throws and the catch leaves
     * false.
     */
    public static boolean parseJsonVerificarCartonGano(JSONObject result){
        boolean bingo = false;
        try {
            JSONArray jsonarray = result.optJSONArray("gano");

            if (jsonarray.length() > 0) {
                bingo = true;
            }
        }
        catch(Exception e){
            Log.e("#####", "Error parseJsonVerificarCartonGano(): " + e.getMessage());
        }
        return bingo;
    }

    /**
     * Builds a new Sorteo for each "sorteo" entry but returns only the last one. If that last
     * entry fails to parse, the result is null even when earlier entries parsed. A missing key,
     * which makes getJSONArray throw, or an empty array also gives null.
     */
    public static Sorteo parseJsonObtenerNumerosSorteados(JSONObject result){
        Sorteo r = null;

        try{
            JSONArray jArray = result.getJSONArray("sorteo");

            if (jArray.length()>0){
                Sorteo sorteo = null;
                for(int i=0;i<jArray.length();i++){
                    try {
                        JSONObject json_data = jArray.getJSONObject(i);
                        sorteo = new Sorteo();
                        sorteo.setId(json_data.getInt("id"));
                        sorteo.setGanadores(json_data.getInt("ganadores"));
                        sorteo.setEstado(json_data.getString("estado"));
                        sorteo.setCanal(json_data.getString("canal"));

                        //Parseando los numeros sorteados
                        List<Integer> numeros = Utilitarios.obtenerNumeros(json_data.getString("numeros"));

                        //Creo objeto número con orden + número y los agrego al Sorteo
                        for (int num = numeros.size(); num>0; num--){
                            // Walks the parsed list from its end and pairs each value with its
                            // 1-based position, so the Sorteo's list is filled in reverse order.
                            // For example, values [5, 12, 40] add Numero(3,40), then Numero(2,12),
                            // then Numero(1,5).
                            Numero n = new Numero(num, numeros.get(num-1));
                            sorteo.getNumeros().add(n);
                        }

                    } catch (JSONException e1) {
                        Log.e("#####", "Error de parsing parseJsonObtenerNumerosSorteados(): " + e1.getMessage());
                        // This null only survives as the result when the failing entry is the last
                        // one, because the next iteration creates a fresh Sorteo.
                        sorteo = null;
                    }
                }
                r = sorteo;
            }
        }
        catch(Exception e){
            Log.e("#####", "Error2 parseJsonObtenerNumerosSorteados(): " + e.getMessage());
        }

        return r;
    }

    /**
     * Uses the same last-entry-wins pattern as the draw parser. Only id, nombre and orden are
     * read; unlike parseJsonBingoPendiente, es_dinero is not read here.
     */
    public static Premio parseJsonObtenerProximoPremio(JSONObject result){
        Premio r = null;

        try{
            JSONArray jArray = result.getJSONArray("premio");

            if (jArray.length()>0){
                Premio premio = null;
                for(int i=0;i<jArray.length();i++){
                    try {
                        JSONObject json_data = jArray.getJSONObject(i);
                        premio = new Premio();
                        premio.setId(json_data.getInt("id"));
                        premio.setNombre(json_data.getString("nombre"));
                        premio.setOrden(json_data.getInt("orden"));

                    } catch (JSONException e1) {
                        Log.e("#####", "Error de parsing parseJsonObtenerProximoPremio(): " + e1.getMessage());
                        premio = null;
                    }
                }
                r = premio;
            }
        }
        catch(Exception e){
            Log.e("#####", "Error2 parseJsonObtenerProximoPremio(): " + e.getMessage());
        }

        return r;
    }

    /**
     * Unlike the single-object parsers, a bad entry is only logged and skipped, so the list holds
     * every entry that parsed. For example, three entries where the second lacks "orden" give a
     * list of two. A missing "premios" key returns the empty list.
     */
    public static List<Ganador> parseJsonVerificarGanador(JSONObject result){
        List<Ganador> ganadores = new ArrayList<Ganador>();

        try{
            JSONArray jsonarray = result.getJSONArray("premios");

            if (jsonarray.length()>0){
                for(int i=0;i<jsonarray.length();i++){
                    try {
                        JSONObject json_data = jsonarray.getJSONObject(i);

                        Ganador ganador = new Ganador();
                        ganador.setId(json_data.getInt("id"));
                        ganador.setGanadores(json_data.getInt("ganadores"));
                        ganador.setOrden(json_data.getInt("orden"));
                        ganador.setNombrePremio(json_data.getString("nombre"));
                        // es_dinero is an integer flag: 1 means true and any other value means
                        // false.
                        ganador.setEsDinero(json_data.getInt("es_dinero") == 1);

                        ganadores.add(ganador);
                    } catch (JSONException e1) {
                        Log.e("#####", "Error de parsing parseJsonVerificarGanador(): " + e1.getMessage());

                    }
                }
            }
        }
        catch(JSONException e){
            Log.e("#####", "Error parseJsonVerificarGanador(): " + e.getMessage());
        }
        return ganadores;
    }

    /**
     * Returns null when "carton" is missing: optJSONArray gives null, length() throws, and the
     * outer catch runs. With several entries the same Carton is overwritten, so the last entry
     * wins. A failing entry sets card to null, and any later entry then throws on the null card,
     * so either way the result is null.
     */
    public static Carton parseJsonExisteCarton(JSONObject result){
        Carton r = null;
        try{
            JSONArray jsonarray = result.optJSONArray("carton");
            Carton card = new Carton();

            if (jsonarray.length()>0){
                for(int i=0;i<jsonarray.length();i++){
                    try {
                        JSONObject json_data = jsonarray.getJSONObject(i);
                        // The id arrives as a string. A non-numeric value throws
                        // NumberFormatException, which the inner catch does not take, so the outer
                        // catch returns null.
                        card.setId(Integer.parseInt(json_data.getString("id")));
                        card.setNumeros(json_data.getString("numeros"));
                        card.setFecha(json_data.getString("fecha"));
                        card.setIdBingo(json_data.getInt("id_bingo"));

                    } catch (JSONException e1) {
                        Log.e("#####", "Error de parsing parseJsonExisteCarton(): " + e1.getMessage());
                        card = null;
                    }
                }
            }
            else{
                // Id -1 marks an empty array ("no such carton"), which callers can tell apart from
                // a parse failure, which returns null.
                card.setId(-1);
            }

            r = card;

        }
        catch(Exception e){
            Log.e("#####", "Error parseJsonExisteCarton(): " + e.getMessage());
        }
        return r;
    }

    /**
     * Returns the first "carton" entry's id string as an int, and other entries are ignored. The
     * result is -1 for a missing key, an empty array, a missing id or a non-numeric id.
     */
    public static int parseJsonNuevoCarton(JSONObject result){
        int r = -1;
        try{
            JSONArray jsonarray = result.optJSONArray("carton");

            if (jsonarray.length()>0){
                try {
                    JSONObject json_data = jsonarray.getJSONObject(0);
                    r = Integer.parseInt(json_data.getString("id"));
                } catch (JSONException e1) {
                    Log.e("#####", "Error de parsing parseJsonNuevoCarton(): " + e1.getMessage());
                }
            }
        }
        catch(Exception e){
            Log.e("#####", "Error parseJsonNuevoCarton(): " + e.getMessage());
        }
        return r;
    }

    /**
     * Works like parseJsonNuevoCarton but on the "persona" array, where -1 signals that no id
     * could be read.
     */
    public static int parseJsonRegistrarUsuario(JSONObject result){
        int r = -1;
        try{
            JSONArray jsonarray = result.optJSONArray("persona");

            if (jsonarray.length()>0){
                try {
                    JSONObject json_data = jsonarray.getJSONObject(0);
                    r = Integer.parseInt(json_data.getString("id"));

                } catch (JSONException e1) {
                    Log.e("#####", "Error de parsing parseJsonRegistrarUsuario(): " + e1.getMessage());
                }
            }
        }
        catch(Exception e){
            Log.e("#####", "Error parseJsonRegistrarUsuario(): " + e.getMessage());
        }
        return r;
    }

    /**
     * Mirrors parseJsonExisteCarton for "persona". The result is id -1 for an empty array, null
     * for a missing key, a failed row or a non-numeric id, and the last entry's fields otherwise.
     */
    public static Usuario parseJsonExisteUsuario(JSONObject result){
        Usuario r = null;
        try{
            JSONArray jsonarray = result.optJSONArray("persona");
            Usuario user = new Usuario();

            if (jsonarray.length()>0){
                for(int i=0;i<jsonarray.length();i++){
                    try {
                        JSONObject json_data = jsonarray.getJSONObject(i);
                        user.setId(Integer.parseInt(json_data.getString("id")));
                        user.setNombre(json_data.getString("nombre"));
                        user.setTelefono(json_data.getString("telefono"));
                        user.setDni(json_data.getString("dni"));
                        user.setDireccion(json_data.getString("direccion"));
                        // The server's "ciudad" field is stored as the user's localidad.
                        user.setLocalidad(json_data.getString("ciudad"));
                        user.setDepartamento(json_data.getString("departamento"));

                    } catch (JSONException e1) {
                        Log.e("#####", "Error de parsing parseJsonExisteUsuario(): " + e1.getMessage());
                        user = null;
                    }
                }
            }
            else{
                user.setId(-1);
            }

            r = user;

        }
        catch(Exception e){
            Log.e("#####", "Error parseJsonExisteUsuario(): " + e.getMessage());
        }
        return r;
    }

    /**
     * Clears the shared department list first, so a failure part way leaves it partly filled while
     * the method returns false. Departments must be loaded before cities, because each city is
     * attached by looking up its id_departamento in that list. An empty "departamentos" array
     * returns false without reading "ciudades". A missing "ciudades" key also returns false,
     * although the departments stay loaded.
     */
    public static boolean parseJsonObtenerCiudadDepto(JSONObject result){
        Configuracion.getDepartamentos().clear();

        try{
            JSONArray jArray = result.getJSONArray("departamentos");

            if (jArray.length()>0){
                for(int i=0;i<jArray.length();i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    Departamento departamento = new Departamento();

                    departamento.setId(json_data.getInt("id"));
                    departamento.setNombre(json_data.getString("nombre"));

                    Configuracion.getDepartamentos().add(departamento);
                }

                jArray = result.getJSONArray("ciudades");

                if (jArray.length()>0){
                    for(int i=0;i<jArray.length();i++){
                        JSONObject json_data = jArray.getJSONObject(i);

                        Ciudad ciudad = new Ciudad();
                        ciudad.setId(json_data.getInt("id"));
                        ciudad.setNombre(json_data.getString("nombre"));

                        // agregarCiudad's result is ignored, so a city whose department id is not
                        // in the list is dropped without any log.
                        agregarCiudad(ciudad, json_data.getInt("id_departamento"));
                    }
                }
                return true;
            }
            else
                return false;
        }
        catch(JSONException e){
            Log.e("#####", "Error2 parseJson(): " + e.getMessage());
        }
        return false;
    }

    /**
     * Scans Configuracion's departments in order and adds the city to the first one with a
     * matching id. Returns false when no department matches.
     */
    private static boolean agregarCiudad(Ciudad ciudad, int idDepartamento){
        for (Departamento depto : Configuracion.getDepartamentos()){
            if (depto.getId() == idDepartamento){
                depto.getCiudades().add(ciudad);
                return true;
            }
        }
        return false;
    }

    /**
     * Prizes are parsed first but attached only when "bingo" has entries. An empty "bingo" array
     * returns the bingo with id 0 and no prizes. A missing "premios" or "bingo" key, or a bingo
     * entry that can't be read, returns null.
     */
    public static Bingo parseJsonBingoPendiente(JSONObject result){
        JSONArray jArray;
        Bingo bingo = new Bingo();
        bingo.setId(0);

        try{
            jArray = result.getJSONArray("premios");
            List<Premio> premios = new ArrayList<Premio>();

            if (jArray.length()>0){
                for(int i=0;i<jArray.length();i++){
                    try {
                        JSONObject json_data = jArray.getJSONObject(i);

                        Premio premio = new Premio();
                        premio.setId(json_data.getInt("id"));
                        premio.setNombre(json_data.getString("nombre"));
                        premio.setOrden(json_data.getInt("orden"));
                        premio.setEsDinero(json_data.getInt("es_dinero") == 1);

                        premios.add(premio);
                    } catch (JSONException e1) {
                        // A prize entry that fails is logged and left out, while a failing bingo
                        // entry below discards the whole result.
                        Log.e("#####", "Error de parsing premios: " + e1.getMessage());
                    }
                }
            }

            jArray = result.getJSONArray("bingo");
            if (jArray.length()>0){
                for(int i=0;i<jArray.length();i++){
                    try {
                        JSONObject json_data = jArray.getJSONObject(i);

                        // Every entry writes into the same Bingo, so with several entries the last
                        // one's fields remain.
                        bingo.setId(json_data.getInt("id"));
                        bingo.setNombre(json_data.getString("nombre"));
                        bingo.setDesde(json_data.getInt("desde"));
                        bingo.setHasta(json_data.getInt("hasta"));
                        bingo.setFecha(json_data.getString("fecha_sorteo"));
                        bingo.setEstado(json_data.getString("estado"));
                        // pago uses the same 1-means-true convention as es_dinero, while sponsors
                        // is kept as a plain integer.
                        bingo.setPago(json_data.getInt("pago") == 1);
                        bingo.setSponsors(json_data.getInt("sponsors"));
                        bingo.setFechaCierre(json_data.getString("fecha_cierre"));
                        bingo.setCanal(json_data.getString("canal"));

                    } catch (JSONException e1) {
                        Log.e("#####", "Error de parsing bingo: " + e1.getMessage());
                        // Returning here drops the prizes already parsed as well.
                        return null;
                    }
                }
                bingo.setPremios(premios);
            }
            return bingo;
        }
        catch(JSONException e){
            Log.e("#####", "Error2 parseJson(): " + e.getMessage());
        }
        return null;
    }

    /**
     * Copies the nine string fields of each "configuracion" entry into the static Configuracion,
     * and with several entries the last one wins. An empty array returns true and changes nothing.
     * A missing field returns false, but the setters already called for that entry and for earlier
     * entries keep their new values.
     */
    public static boolean parseJsonConfiguracion(JSONObject result){
        JSONArray jArray;
        try{
            jArray = result.getJSONArray("configuracion");

            for(int i=0;i<jArray.length();i++){
                try {
                    JSONObject json_data = jArray.getJSONObject(i);

                    Configuracion.setFacebook(json_data.getString("facebook"));
                    Configuracion.setInstagram(json_data.getString("instagram"));
                    Configuracion.setTwitter(json_data.getString("twitter"));
                    Configuracion.setWhatsapp(json_data.getString("whatsapp"));
                    Configuracion.setCanal(json_data.getString("canal"));
                    Configuracion.setDomicilio(json_data.getString("domicilio"));
                    Configuracion.setTelefono(json_data.getString("telefono"));
                    Configuracion.setVersion(json_data.getString("version"));
                    Configuracion.setPlaystore(json_data.getString("playstore"));

                } catch (JSONException e1) {
                    Log.e("#####", "Error de parsing: " + e1.getMessage());
                    // Returning here also skips any later entries.
                    return false;
                }
            }
            return true;
        }
        catch(JSONException e){
            Log.e("#####", "Error2 parseJson(): " + e.getMessage());
        }
        return false;
    }

    /**
     * Has the same contract as parseJsonConfiguracion but reads the radio keys of the same
     * "configuracion" array. radio_programas is read with getInt, so a non-numeric value fails the
     * entry.
     */
    public static boolean parseJsonConfiguracionRadio(JSONObject result){
        JSONArray jArray;
        try{
            jArray = result.getJSONArray("configuracion");

            for(int i=0;i<jArray.length();i++){
                try {
                    JSONObject json_data = jArray.getJSONObject(i);

                    Configuracion.setRadio(json_data.getString("radio"));
                    Configuracion.setRadioFacebook(json_data.getString("radio_facebook"));
                    Configuracion.setRadioInstagram(json_data.getString("radio_instagram"));
                    Configuracion.setRadioTwitter(json_data.getString("radio_twitter"));
                    Configuracion.setRadioWhatsapp(json_data.getString("radio_whatsapp"));
                    Configuracion.setRadioProgramas(json_data.getInt("radio_programas"));

                } catch (JSONException e1) {
                    Log.e("#####", "Error de parsing: " + e1.getMessage());
                    return false;
                }
            }
            return true;
        }
        catch(JSONException e){
            Log.e("#####", "Error2 parseJson(): " + e.getMessage());
        }
        return false;
    }

}
