/*
 * Builds Retrofit clients over OkHttp, each with 20-second read and connect timeouts and Gson
 * conversion of JSON responses, and declares the HTTP calls they expose. getAPI resolves relative
 * paths against UpaConstants.URL_BASE_MOBILE, while getApiGoogleMaps resolves them against the
 * Maps host. Both factories return the same interface, so every call exists on either client;
 * relative paths follow the client's base, and absolute or @Url addresses ignore it. Each factory
 * call builds a new OkHttpClient and Retrofit instance, and nothing is cached between calls.
 */
package br.evdalin.ccuec.upa.servicos;

import br.evdalin.ccuec.upa.domain.ViewAdministrativo;
import br.evdalin.ccuec.upa.domain.ViewBasic;
import br.evdalin.ccuec.upa.domain.ViewPontosInteresse;
import br.evdalin.ccuec.upa.domain.ViewUrls;
import br.evdalin.ccuec.upa.util.UpaConstants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class UpaService {

    public static UpaServiceInterface getAPI()
    {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UpaConstants.URL_BASE_MOBILE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit.create(UpaServiceInterface.class);
    }

    public static UpaServiceInterface getApiGoogleMaps()
    {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit.create(UpaServiceInterface.class);
    }

    public interface UpaServiceInterface {

        /**
         * The path constants carry no leading slash, so each one is appended under the path of the
         * client's base URL instead of replacing it.
         */
        @GET(UpaConstants.URL_MENU_URLS)
        Call<ViewUrls> getMenuUrls();

        @POST(UpaConstants.URL_LISTA_ESCOLAS)
        Call<ViewAdministrativo> getListaEscolas();

        /**
         * An absolute URL here overrides whichever base the client was built with; each argument
         * becomes a query parameter of the same name, and Retrofit omits any parameter passed as
         * null.
         */
        @GET("https://maps.googleapis.com/maps/api/directions/json")
        Call<ResponseBody> getRota(@Query("key") String key,
                                   @Query("origin") String origin,
                                   @Query("destination") String destination,
                                   @Query("sensor") String sensor,
                                   @Query("mode") String mode,
                                   @Query("alternatives") String alternatives,
                                   @Query("language") String language);

        /**
         * The whole address is supplied at call time, such as a directions URL already built with
         * its query string.
         */
        @GET
        Call<ResponseBody> getRota(@Url String url);


        @FormUrlEncoded
        @POST(UpaConstants.URL_INSERIR_AVALIACAO)
        Call<ViewBasic> enviaAvaliacaoEvento(@Field("avaliacao_evento") String avaliacaoEvento,
                                             @Field("comentario_evento") String comentarioEvento,
                                             @Field("device_id") String deviceId);

        /**
         * The int fields are sent as their decimal text in the form body, alongside the same user,
         * token and device id trio that validaToken checks.
         */
        @FormUrlEncoded
        @POST(UpaConstants.URL_INSERIR_ONIBUS)
        Call<ViewAdministrativo> incluirOnibus(@Field("user") String userLogin,
                                               @Field("token") String token,
                                               @Field("device_id") String deviceId,
                                               @Field("id_onibus") int idOnibus,
                                               @Field("quantidade") int quantidadePessoas);

        /**
         * The caller must pass a body already serialized; the header only labels it as JSON, and
         * Gson is not applied to a RequestBody.
         */
        @Headers("Content-Type: application/json")
        @POST(UpaConstants.URL_INSERIR_ONIBUS_PENDENTES)
        Call<ViewAdministrativo> incluirOnibusPendentes(@Body RequestBody onibusPendentes);

        @FormUrlEncoded
        @POST(UpaConstants.URL_AUTENTICACAO_ADMINISTRATIVO)
        Call<ViewAdministrativo> autenticaUsuario(@Field("user") String userLogin,
                                                  @Field("password") String userPassword,
                                                  @Field("device_id") String deviceId);

        @FormUrlEncoded
        @POST(UpaConstants.URL_VALIDA_AUTENTICACAO_ADMINISTRATIVO)
        Call<ViewAdministrativo> validaToken(@Field("user") String userLogin,
                                             @Field("token") String token,
                                             @Field("device_id") String deviceId);

        @POST(UpaConstants.URL_PONTOS_INTERESSE)
        Call<ViewPontosInteresse> getPontosInteresse();

    }
}
