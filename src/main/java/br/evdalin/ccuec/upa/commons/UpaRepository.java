/*
 * Fetches points of interest and submits event ratings by HTTP POST, then reads the JSON replies.
 * Both static methods return an Object for the caller to inspect. On success that is a
 * ViewPontosInteresse holding the parsed Pontos list, or the server's message. On failure it is a
 * Portuguese error string, and it can be null. Each method picks the HTTPS or HTTP helper from the
 * URI scheme and unescapes HTML entities in the reply before parsing it. No state is shared
 * besides the constant URIs.
 */
package br.evdalin.ccuec.upa.commons;

import br.evdalin.ccuec.upa.domain.Parametros;
import br.evdalin.ccuec.upa.domain.Pontos;
import br.evdalin.ccuec.upa.domain.ViewPontosInteresse;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpaRepository {

    private static final String BASE_URI_AVALIACAO = "https://www1.portal.example/Mobile/UPAAvaliacaoEventoJSON";
    private static final String BASE_URI_PONTOS_INTERESSE = "https://www1.portal.example/Mobile/UPAPontosInteresseJSON";

    /**
     * A top-level "erro" key in the reply wins, and its text is returned as is. Otherwise each
     * entry of the "UPA" array becomes a Pontos. A missing lat or lng gives 0, and a missing nome,
     * descricao or sigla gives null.
     */
    public static Object mtObtemPontosInteresse(String... valores) {
        final List<Pontos> listaPontos = new ArrayList<>();
        String erro = null, resp = null, json = null;
        Object resultado = null;
        String uri = BASE_URI_PONTOS_INTERESSE;

        // Obtem os pontos de interesse
        try {
            List<Parametros> listaParametros = new ArrayList<>();

            // Verificamos se o endereço requer uma conexão SSL ou não
            if (uri.matches("^(https)://.*$")) {
                resp = Http.recuperaHTTPSPost(uri, listaParametros);
            } else {
                resp = Http.recuperaHTTPPost(uri, listaParametros);
            }
        } catch (Exception e) {
            // resp stays null here, so the parsing block below is skipped and this message is
            // returned.
            resultado = "Verifique se sua conexão está ativa.";
            e.printStackTrace(System.out);
        }

        if (resp != null) {
            try {
                // HTML entities are unescaped before parsing, so a reply containing "&amp;"
                // reaches the JSON parser as "&".
                json = StringEscapeUtils.unescapeHtml3(resp);

                JSONObject jsonResposta = new JSONObject(json);

                if (jsonResposta.has("erro")) {
                    erro = jsonResposta.getString("erro");
                    resultado = erro;
                } else {
                    JSONArray resultados = null;

                    try {
                        // A missing or non-array "UPA" key throws here and ends in the "nos dados"
                        // message from the outer catch.
                        resultados = jsonResposta.getJSONArray("UPA");

                        JSONObject ponto = null;
                        double lat = 0, lng = 0;
                        String nome = null, descricao = null, nomeIcone = null;

                        try {
                            ponto = resultados.optJSONObject(0);

                            int i = 0;
                            // The loop stops at the first index where optJSONObject returns null.
                            // With three objects it reads indices 0, 1 and 2 and stops at 3. A
                            // non-object entry at index 1 would end the list after one point.
                            while (ponto != null) {
                                // A coordinate that is not numeric, such as "abc", makes
                                // Double.valueOf throw and jumps to the catch below.
                                lat = ponto.has("lat") ? Double.valueOf(ponto.getString("lat").trim()).doubleValue() : 0;
                                lng = ponto.has("lng") ? Double.valueOf(ponto.getString("lng").trim()).doubleValue() : 0;

                                LatLng localizacao = new LatLng(lat, lng);

                                nome = ponto.has("nome") ? ponto.getString("nome").trim() : null;
                                descricao = ponto.has("descricao") ? ponto.getString("descricao").trim() : null;
                                nomeIcone = ponto.has("sigla") ? ponto.getString("sigla").trim() : null;

                                listaPontos.add(new Pontos(localizacao, nome, descricao, nomeIcone));

                                i++;
                                ponto = resultados.optJSONObject(i);
                            }
                        } catch (Exception e) {
                            resultado = "Ocorreu um problema na visualização.";
                        }

                        // Manter após a leitura dos resultados
                        try {
                            // This runs after the loop even when the loop failed, so the message
                            // set in that catch is overwritten. The view then holds every point
                            // added before the failure.
                            resultado = new ViewPontosInteresse();
                            ((ViewPontosInteresse)resultado).setListaPontos(listaPontos);
                        } catch (Exception e) {
                            erro = "Ocorreu um problema nos dados.";
                            resultado = erro;
                        }
                    } catch (Exception e) {
                        erro = "Ocorreu um problema nos dados.";
                        resultado = erro;
                    }
                }
            } catch (Exception e) {
                // Reached when the unescaped reply is not a JSON object.
                e.printStackTrace(System.out);
                erro = "Ocorreu um problema ao recuperar os pontos de interesse.";
                resultado = erro;
            }
        }

        return resultado;
    } // mtObtemPontosInteresse

    /**
     * valores is read as rating, comment and device id, in that order. A comment that is null or
     * empty is not sent. With fewer than three values the outer catch is reached and null is
     * returned. On success the result is whatever value sits at resultado.mensagem in the reply.
     */
    public static Object insereAvaliacao(String... valores) {
        String resp = null, json = null;
        Object resultado = null;
        String uri = BASE_URI_AVALIACAO;

        // Insere a avaliação
        try {
            Parametros parametros = null;
            List<Parametros> listaParametros = new ArrayList<>();

            parametros = new Parametros("avaliacao_evento", valores[0]);
            listaParametros.add(parametros);

            if(!StringUtils.isEmpty(valores[1])) {
                parametros = new Parametros("comentario_evento", valores[1]);
                listaParametros.add(parametros);
            }

            parametros = new Parametros("device_id", valores[2]);
            listaParametros.add(parametros);

            // Verificamos se o endereço requer uma conexão SSL ou não
            try {
                uri = "https://www2.portal.example/upa_avaliacao/servicos/inserir_avaliacao.php";

                if (uri.matches("^(https)://.*$")) {
                    resp = Http.recuperaHTTPSPost(uri, listaParametros);
                } else {
                    resp = Http.recuperaHTTPPost(uri, listaParametros);
                }

                // Cleared so that a null reply after a call that did not throw returns null.
                resultado = null;
            } catch (Exception e) {
                resultado = "Verifique se sua conexão está ativa.";
            }

            if (resp != null) {
                try {
                    json = StringEscapeUtils.unescapeHtml3(resp);
                    JSONObject dados = new JSONObject(json);
                    // The reply must have the shape {"resultado":{"mensagem":...}}. get returns
                    // the raw value, which may not be a String.
                    resultado = dados.getJSONObject("resultado").get("mensagem");
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    resultado = "Ocorreu um problema no registro da avaliação.";
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        return resultado;
    } // insereAvaliacao
}
