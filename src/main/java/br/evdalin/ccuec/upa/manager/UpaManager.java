/*
 * Turns each backend request and each route request into an asynchronous Retrofit call, and
 * reports the outcome through one of a few callback interfaces. The class holds no state. Each
 * method fetches the API from UpaService, enqueues the call and returns at once, and the result
 * arrives later on the callback passed in. A 2xx reply goes to onSuccess with the converted body.
 * Any other status goes to onResponseFailure with the HTTP reason phrase. A call that never
 * completes goes to onError, or to onResponseFailure for the administrative and route callbacks,
 * with the throwable's message.
 */
package br.evdalin.ccuec.upa.manager;

import android.util.Log;

import br.evdalin.ccuec.upa.domain.ViewAdministrativo;
import br.evdalin.ccuec.upa.domain.ViewBasic;
import br.evdalin.ccuec.upa.domain.ViewPontosInteresse;
import br.evdalin.ccuec.upa.domain.ViewUrls;
import br.evdalin.ccuec.upa.servicos.UpaService;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpaManager {

    /**
     * Listener for getPontosInteresse; for each request Retrofit runs either onResponse or
     * onFailure once, and each of those branches calls exactly one of these methods.
     */
    public interface UpaPontosInteresseCallback {
        void onSuccess (ViewPontosInteresse viewPontosInteresse);
        void onResponseFailure (String mensagem);
        void onError(String erro);
    }

    /**
     * The Call object is neither kept nor returned, so a caller cannot cancel the request, and the
     * callback must stay usable until the reply comes.
     */
    public void getPontosInteresse(final UpaPontosInteresseCallback upaPontosInteresseCallback) {
        UpaService.getAPI().getPontosInteresse().enqueue(new Callback<ViewPontosInteresse>() {
            @Override
            public void onResponse(Call<ViewPontosInteresse> call, Response<ViewPontosInteresse> response) {
                // isSuccessful covers status codes 200 to 299; the body is passed on unchecked and
                // can be null, for instance on a 204 reply with no content.
                if (response.isSuccessful()) {
                    upaPontosInteresseCallback.onSuccess(response.body());
                } else {
                    // message() is the status line's reason phrase, for example "Not Found" for a
                    // 404, and not the server's own error text.
                    upaPontosInteresseCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ViewPontosInteresse> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" so the log call always
                // gets a string; the callback still receives the raw value, which may be null.
                Log.e("ERROR", String.valueOf(t.getMessage()));
                upaPontosInteresseCallback.onError(t.getMessage());
            }
        });
    }

    public interface UpaBasicCallback {
        void onSuccess (ViewBasic viewBasic);
        void onResponseFailure (String mensagem);
        void onError(String erro);
    }

    /**
     * The three strings go to the service in the order given, unchecked; here the callback is the
     * first parameter, while the administrative methods take it last.
     */
    public void enviaAvaliacaoEvento(final UpaBasicCallback upaBasicCallback, String prAvaliacao, String prComentario, String idAparelho) {
        UpaService.getAPI().enviaAvaliacaoEvento(prAvaliacao, prComentario, idAparelho).enqueue(new Callback<ViewBasic>() {
            @Override
            public void onResponse(Call<ViewBasic> call, Response<ViewBasic> response) {
                if (response.isSuccessful()) {
                    upaBasicCallback.onSuccess(response.body());
                } else {
                    upaBasicCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ViewBasic> call, Throwable t) {
                Log.e("ERROR", String.valueOf(t.getMessage()));
                upaBasicCallback.onError(t.getMessage());
            }
        });
    }

    /**
     * Shared by the five administrative methods below. It has only two methods, so a non-2xx reply
     * and a transport failure both arrive at onResponseFailure, and the receiver cannot tell them
     * apart by method alone.
     */
    public interface ViewAdministrativoCallback {
        void onSuccess(ViewAdministrativo viewAdministrativo);
        void onResponseFailure(String mensagem);
    }

    /**
     * idOnibus and quantidadePessoas are forwarded as given, with no range check here.
     */
    public void incluirOnibus(String prUsuario, String prToken, String prIdAparelho, int idOnibus, int quantidadePessoas, final ViewAdministrativoCallback viewAdministrativoCallback) {
        UpaService.getAPI().incluirOnibus(prUsuario, prToken, prIdAparelho, idOnibus, quantidadePessoas).enqueue(new Callback<ViewAdministrativo>() {
            @Override
            public void onResponse(Call<ViewAdministrativo> call, Response<ViewAdministrativo> response) {
                if (response.isSuccessful()) {
                    viewAdministrativoCallback.onSuccess(response.body());
                } else {
                    viewAdministrativoCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ViewAdministrativo> call, Throwable t) {
                // Unlike the onError paths above, the callback runs before the log line here; with
                // a null message it receives null.
                viewAdministrativoCallback.onResponseFailure(t.getMessage());
                Log.e("ERROR", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Handled exactly like incluirOnibus; only the service method and its three string arguments
     * differ.
     */
    public void autenticaUsuario(String prUsuario, String prSenha, String prIdAparelho, final ViewAdministrativoCallback viewAdministrativoCallback) {
        UpaService.getAPI().autenticaUsuario(prUsuario, prSenha, prIdAparelho).enqueue(new Callback<ViewAdministrativo>() {
            @Override
            public void onResponse(Call<ViewAdministrativo> call, Response<ViewAdministrativo> response) {
                if (response.isSuccessful()) {
                    viewAdministrativoCallback.onSuccess(response.body());
                } else {
                    viewAdministrativoCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ViewAdministrativo> call, Throwable t) {
                viewAdministrativoCallback.onResponseFailure(t.getMessage());
                Log.e("ERROR", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The ViewAdministrativo reply is passed back unread, so any validity result in it has to be
     * checked by the caller; a 2xx status only means the server answered.
     */
    public void validaToken(String prUsuario, String prToken, String prIdAparelho, final ViewAdministrativoCallback viewAdministrativoCallback) {
        UpaService.getAPI().validaToken(prUsuario, prToken, prIdAparelho).enqueue(new Callback<ViewAdministrativo>() {
            @Override
            public void onResponse(Call<ViewAdministrativo> call, Response<ViewAdministrativo> response) {
                if (response.isSuccessful()) {
                    viewAdministrativoCallback.onSuccess(response.body());
                } else {
                    viewAdministrativoCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ViewAdministrativo> call, Throwable t) {
                viewAdministrativoCallback.onResponseFailure(t.getMessage());
                Log.e("ERROR", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Takes no arguments; whatever list the server returns travels inside the ViewAdministrativo
     * body.
     */
    public void getListaEscolas(final ViewAdministrativoCallback viewAdministrativoCallback) {
        UpaService.getAPI().getListaEscolas().enqueue(new Callback<ViewAdministrativo>() {
            @Override
            public void onResponse(Call<ViewAdministrativo> call, Response<ViewAdministrativo> response) {
                if (response.isSuccessful()) {
                    viewAdministrativoCallback.onSuccess(response.body());
                } else {
                    viewAdministrativoCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ViewAdministrativo> call, Throwable t) {
                viewAdministrativoCallback.onResponseFailure(t.getMessage());
                Log.e("ERROR", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The request body is forwarded exactly as the caller built it, media type included.
     */
    public void incluirOnibusPendentes(RequestBody dados, final ViewAdministrativoCallback viewAdministrativoCallback) {
        UpaService.getAPI().incluirOnibusPendentes(dados).enqueue(new Callback<ViewAdministrativo>() {
            @Override
            public void onResponse(Call<ViewAdministrativo> call, Response<ViewAdministrativo> response) {
                if (response.isSuccessful()) {
                    viewAdministrativoCallback.onSuccess(response.body());
                } else {
                    viewAdministrativoCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ViewAdministrativo> call, Throwable t) {
                viewAdministrativoCallback.onResponseFailure(t.getMessage());
                Log.e("ERROR", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Listener for getMenuUrls; like the points-of-interest listener, it reports transport
     * failures on onError, apart from status failures.
     */
    public interface UpaMenuUrlsCallback {
        void onSuccess (ViewUrls viewUrls);
        void onResponseFailure (String mensagem);
        void onError(String erro);
    }

    public void getMenuUrls(final UpaMenuUrlsCallback upaMenuUrlsCallback) {
        UpaService.getAPI().getMenuUrls().enqueue(new Callback<ViewUrls>() {
            // The ViewUrls fields are not examined here, so a 2xx reply whose erro or retorno
            // marks a problem still reaches onSuccess.
            @Override
            public void onResponse(Call<ViewUrls> call, Response<ViewUrls> response) {
                if (response.isSuccessful()) {
                    upaMenuUrlsCallback.onSuccess(response.body());
                } else {
                    upaMenuUrlsCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ViewUrls> call, Throwable t) {
                Log.e("ERROR", String.valueOf(t.getMessage()));
                upaMenuUrlsCallback.onError(t.getMessage());
            }
        });
    }

    /**
     * Route replies are delivered as raw text in rota rather than as a parsed object, so the
     * caller must parse it.
     */
    public interface ResponseBodyCallback {
        void onSuccess(String rota);
        void onResponseFailure(String mensagem);
    }

    /**
     * Queries the Google Maps service with the caller's key and routing options. The service has no
     * slot for transit_mode or transit_routing_preference, so those are not sent, and sensor and
     * language are left out. The reply is handed back unparsed, as a String.
     */
    public void getRota(String orig, String dest, String mode, String transit_mode, String transit_routing_preference, String alternatives, String key,final ResponseBodyCallback responseBodyCallback) {
        UpaService.getApiGoogleMaps().getRota(key, orig, dest, null, mode, alternatives, null).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            // string() reads the whole body into memory and consumes it, so the
                            // body can be read only once.
                            String content = response.body().string();
                            responseBodyCallback.onSuccess(content);
                        } else if (response.errorBody() != null) {
                            String error = response.errorBody().string();
                            responseBodyCallback.onSuccess(error);
                        }
                    } catch (IOException e) {
                        e.printStackTrace(System.out);
                    }
                } else {
                    responseBodyCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("ERROR", String.valueOf(t.getMessage()));
                responseBodyCallback.onResponseFailure(t.getMessage());
            }
        });
    }

    /**
     * Overload for a request already built into a single url string; its reply is handled the same
     * way as in the other overload, including the case where a read error calls no callback.
     */
    public void getRota(String url, final ResponseBodyCallback responseBodyCallback) {
        UpaService.getApiGoogleMaps().getRota(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            String content = response.body().string();
                            responseBodyCallback.onSuccess(content);
                        } else if (response.errorBody() != null) {
                            String error = response.errorBody().string();
                            responseBodyCallback.onSuccess(error);
                        }
                    } catch (IOException e) {
                        e.printStackTrace(System.out);
                    }
                } else {
                    responseBodyCallback.onResponseFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is reported on onResponseFailure, the same method used for
                // non-2xx replies, carrying the possibly null throwable message.
                Log.e("ERROR", String.valueOf(t.getMessage()));
                responseBodyCallback.onResponseFailure(t.getMessage());
            }
        });
    }

}
