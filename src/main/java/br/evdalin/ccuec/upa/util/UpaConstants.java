/*
 * Holds the server base address and the relative endpoint paths that UpaService joins to it. The
 * base comes from a system property when set and from a fixed default otherwise, and each path
 * lands under that base's path.
 */
package br.evdalin.ccuec.upa.util;

public class UpaConstants {

    /**
     * The system property upa.url.base points the app at another server (tests and the start use
     * the stand-in in stubs/server).
     */
    public static final String URL_BASE_MOBILE = System.getProperty("upa.url.base", "https://upa.example/upa_avaliacao/");

    public static final String URL_MENU_URLS = "servicos/urls.php";

    public static final String URL_LISTA_ESCOLAS = "servicos/lista_escolas.php";

    public static final String URL_INSERIR_AVALIACAO = "servicos/inserir_avaliacao.php";

    public static final String URL_INSERIR_ONIBUS = "servicos/inserir_onibus.php";

    public static final String URL_AUTENTICACAO_ADMINISTRATIVO = "servicos/autenticacao_upa.php";

    public static final String URL_VALIDA_AUTENTICACAO_ADMINISTRATIVO = "servicos/valida_token_autenticacao.php";

    public static final String URL_INSERIR_ONIBUS_PENDENTES = "servicos/inserir_onibus_pendentes_json.php";

    public static final String URL_PONTOS_INTERESSE = "servicos/pontos_upa.php";
}
