/*
 * Pins what each static parser of JSON returns for hand-written server replies, under Robolectric
 * so the Android org.json classes work on the JVM. Each test pairs a full reply with an empty
 * array and a missing key or incomplete entry, and the parsers map these to distinct results:
 * false, null, an object with id -1 or 0, or an empty list. The Configuracion checks read static
 * state that the parsers fill, so they depend on earlier calls.
 */
package com.garnenix.clubdelsur.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONTest {

    /**
     * org.json accepts unquoted keys and single-quoted strings, which keeps the literals below
     * short.
     */
    private static JSONObject json(String texto) throws Exception {
        return new JSONObject(texto);
    }

    @Test
    public void cartonGanoSoloConEntradas() throws Exception {
        // Only a non-empty gano array counts as a win; an empty array and a missing key both give
        // false instead of throwing.
        assertTrue(JSON.parseJsonVerificarCartonGano(json("{gano:[{id:1}]}")));
        assertFalse(JSON.parseJsonVerificarCartonGano(json("{gano:[]}")));
        assertFalse(JSON.parseJsonVerificarCartonGano(json("{}")));
    }

    @Test
    public void numerosSorteadosDelUltimoAlPrimero() throws Exception {
        // Given two sorteos, the parser keeps the last one, id 2, and splits "5-12-40" newest
        // first: index 0 is order 3 with value 40, and index 2 is order 1 with value 5.
        Sorteo s = JSON.parseJsonObtenerNumerosSorteados(json(
                "{sorteo:[{id:1,ganadores:0,estado:'X',canal:'',numeros:'1'},"
                        + "{id:2,ganadores:1,estado:'PENDIENTE',canal:'c',numeros:'5-12-40'}]}"));
        assertEquals(2, s.getId());
        assertEquals("PENDIENTE", s.getEstado());
        assertEquals(3, s.getNumeros().size());
        assertEquals(3, s.getNumeros().get(0).getOrden());
        assertEquals(40, s.getNumeros().get(0).getValor());
        assertEquals(1, s.getNumeros().get(2).getOrden());
        assertEquals(5, s.getNumeros().get(2).getValor());
        // An empty numeros string yields no Numero at all, rather than one bad entry.
        assertEquals(0, JSON.parseJsonObtenerNumerosSorteados(json(
                "{sorteo:[{id:2,ganadores:0,estado:'PENDIENTE',canal:'',numeros:''}]}")).getNumeros().size());
        // No sorteo entry, or one without its fields, gives null.
        assertNull(JSON.parseJsonObtenerNumerosSorteados(json("{sorteo:[]}")));
        assertNull(JSON.parseJsonObtenerNumerosSorteados(json("{sorteo:[{id:2}]}")));
    }

    @Test
    public void proximoPremioONulo() throws Exception {
        // A full entry maps id, nombre and orden; an empty array or a missing key gives null.
        Premio p = JSON.parseJsonObtenerProximoPremio(json("{premio:[{id:31,nombre:'Moto',orden:2}]}"));
        assertEquals(31, p.getId());
        assertEquals("Moto", p.getNombre());
        assertEquals(2, p.getOrden());
        assertNull(JSON.parseJsonObtenerProximoPremio(json("{premio:[]}")));
        assertNull(JSON.parseJsonObtenerProximoPremio(json("{}")));
    }

    @Test
    public void premiosGanadosSaltanEntradasMalas() throws Exception {
        // The bare {id:2} entry is skipped instead of failing the whole list, so three entries
        // give two Ganador in reply order.
        List<Ganador> g = JSON.parseJsonVerificarGanador(json(
                "{premios:[{id:1,ganadores:2,orden:1,nombre:'500',es_dinero:1},{id:2},"
                        + "{id:3,ganadores:1,orden:2,nombre:'Moto',es_dinero:0}]}"));
        assertEquals(2, g.size());
        assertTrue(g.get(0).isEsDinero());
        assertEquals(2, g.get(0).getGanadores());
        assertFalse(g.get(1).isEsDinero());
        assertEquals("Moto", g.get(1).getNombrePremio());
        // A missing key gives an empty list, not null.
        assertTrue(JSON.parseJsonVerificarGanador(json("{}")).isEmpty());
    }

    @Test
    public void cartonExistenteVacioOFallido() throws Exception {
        Carton c = JSON.parseJsonExisteCarton(json("{carton:[{id:'7',numeros:'1-2',fecha:'f',id_bingo:3}]}"));
        assertEquals(7, c.getId());
        assertEquals(3, c.getIdBingo());
        assertEquals("1-2", c.getNumeros());
        // The id '7' arrives as a string and is parsed to 7. An empty array means no card and
        // gives a Carton with id -1, while a missing key or an incomplete entry gives null, so
        // callers can tell the two apart.
        assertEquals(-1, JSON.parseJsonExisteCarton(json("{carton:[]}")).getId());
        assertNull(JSON.parseJsonExisteCarton(json("{}")));
        assertNull(JSON.parseJsonExisteCarton(json("{carton:[{id:'7'}]}")));
    }

    @Test
    public void idsNuevosOMenosUno() throws Exception {
        // Only the first entry's id counts; an empty array and a non-numeric id both give -1.
        assertEquals(12, JSON.parseJsonNuevoCarton(json("{carton:[{id:'12'},{id:'13'}]}")));
        assertEquals(-1, JSON.parseJsonNuevoCarton(json("{carton:[]}")));
        assertEquals(-1, JSON.parseJsonNuevoCarton(json("{carton:[{id:'x'}]}")));
        assertEquals(4, JSON.parseJsonRegistrarUsuario(json("{persona:[{id:'4'}]}")));
        // Unlike the existe parsers, a missing key here gives -1, not null.
        assertEquals(-1, JSON.parseJsonRegistrarUsuario(json("{}")));
    }

    @Test
    public void usuarioExistente() throws Exception {
        Usuario u = JSON.parseJsonExisteUsuario(json("{persona:[{id:'4',nombre:'ANA',telefono:'+54264',"
                + "dni:'1',direccion:'D',ciudad:'C',departamento:'P'}]}"));
        assertEquals(4, u.getId());
        // The ciudad key lands in localidad.
        assertEquals("C", u.getLocalidad());
        assertEquals("P", u.getDepartamento());
        // The split matches the one for cards: an empty array gives id -1, and an incomplete entry
        // gives null.
        assertEquals(-1, JSON.parseJsonExisteUsuario(json("{persona:[]}")).getId());
        assertNull(JSON.parseJsonExisteUsuario(json("{persona:[{id:'4'}]}")));
    }

    @Test
    public void ciudadesVanASuDepartamento() throws Exception {
        // City 30 points at department 9, which is not listed, so it is dropped and each
        // department ends with one city.
        String texto = "{departamentos:[{id:1,nombre:'CAPITAL'},{id:2,nombre:'RIVADAVIA'}],"
                + "ciudades:[{id:10,nombre:'SAN JUAN',id_departamento:1},{id:20,nombre:'X',id_departamento:2},"
                + "{id:30,nombre:'PERDIDA',id_departamento:9}]}";
        assertTrue(JSON.parseJsonObtenerCiudadDepto(json(texto)));
        // Parsing the same reply twice still leaves two departments, so a repeated call does not
        // pile up duplicates in Configuracion.
        assertTrue(JSON.parseJsonObtenerCiudadDepto(json(texto)));
        List<Departamento> d = Configuracion.getDepartamentos();
        assertEquals(2, d.size());
        assertEquals("CAPITAL", d.get(0).toString());
        assertEquals(1, d.get(0).getCiudades().size());
        assertEquals("SAN JUAN", d.get(0).getCiudades().get(0).toString());
        assertEquals(1, d.get(1).getCiudades().size());
        // Empty lists count as failure.
        assertFalse(JSON.parseJsonObtenerCiudadDepto(json("{departamentos:[],ciudades:[]}")));
    }

    @Test
    public void bingoPendienteONinguno() throws Exception {
        Bingo b = JSON.parseJsonBingoPendiente(json("{premios:[{id:31,nombre:'500',orden:1,es_dinero:1}],"
                + "bingo:[{id:3,nombre:'B',desde:1,hasta:90,fecha_sorteo:'2030-01-01 10:00:00',estado:'P',pago:1,"
                + "sponsors:4,fecha_cierre:'2030-01-01 09:00:00',canal:''}]}"));
        assertEquals(3, b.getId());
        assertEquals(90, b.getHasta());
        assertEquals("2030-01-01 09:00:00", b.getFechaCierre());
        assertEquals(1, b.getPremios().size());
        assertTrue(b.getPremios().get(0).isEsDinero());
        // Both arrays empty means there is no pending bingo, and a Bingo with id 0 comes back
        // instead of null.
        Bingo ninguno = JSON.parseJsonBingoPendiente(json("{premios:[],bingo:[]}"));
        assertEquals(0, ninguno.getId());
        // A missing premios or bingo key, or an incomplete bingo entry, gives null.
        assertNull(JSON.parseJsonBingoPendiente(json("{bingo:[]}")));
        assertNull(JSON.parseJsonBingoPendiente(json("{premios:[]}")));
        assertNull(JSON.parseJsonBingoPendiente(json("{premios:[],bingo:[{id:3}]}")));
    }

    @Test
    public void configuracionGeneralYDeRadio() throws Exception {
        assertTrue(JSON.parseJsonConfiguracion(json("{configuracion:[{facebook:'f',instagram:'i',twitter:'t',"
                + "whatsapp:'1#',canal:'',domicilio:'D',telefono:'2#',version:'1.2.1',playstore:'p'}]}")));
        assertEquals("D", Configuracion.getDomicilio());
        assertEquals("1.2.1", Configuracion.getVersion());
        // An entry lacking fields, or no entry at all, returns false.
        assertFalse(JSON.parseJsonConfiguracion(json("{configuracion:[{facebook:'g'}]}")));
        assertFalse(JSON.parseJsonConfiguracion(json("{}")));
        assertTrue(JSON.parseJsonConfiguracionRadio(json("{configuracion:[{radio:'r',radio_facebook:'rf',"
                + "radio_instagram:'ri',radio_twitter:'rt',radio_whatsapp:'rw',radio_programas:3}]}")));
        assertEquals(3, Configuracion.getRadioProgramas());
        assertEquals("rw", Configuracion.getRadioWhatsapp());
        // The radio parse and the failed parses above leave domicilio as it was first set.
        assertEquals("D", Configuracion.getDomicilio());
    }
}
