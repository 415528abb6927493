/*
 * Holds an API response that may carry a list of schools, an error text, authentication data, a
 * success flag and a nested result, all filled by Gson from the annotated JSON keys. It can be
 * sent between Android components as a Parcelable. The nested AutenticacaoTO and ResultadoTO are
 * written through their own parcel code, and the school list through EscolaTO.CREATOR.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Classe de retorna da API
 */
public class ViewAdministrativo implements Parcelable {

    @SerializedName("lista_escolas")
    private List<EscolaTO> listaEscolas;
    @SerializedName("erro")
    private String erro;

    @SerializedName("autenticacao")
    private AutenticacaoTO autenticacao;

    @SerializedName("retorno")
    private boolean retorno;
    @SerializedName("resultado")
    private ResultadoTO resultado;

    public List<EscolaTO> getListaEscolas() {
        return listaEscolas;
    }

    public void setListaEscolas(List<EscolaTO> listaEscolas) {
        this.listaEscolas = listaEscolas;
    }

    public String getErro() {
        return erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }

    public AutenticacaoTO getAutenticacao() {
        return autenticacao;
    }

    public void setAutenticacao(AutenticacaoTO autenticacao) {
        this.autenticacao = autenticacao;
    }

    public boolean isRetorno() {
        return retorno;
    }

    public void setRetorno(boolean retorno) {
        this.retorno = retorno;
    }

    public ResultadoTO getResultado() {
        return resultado;
    }

    public void setResultado(ResultadoTO resultado) {
        this.resultado = resultado;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the school list, the error, the authentication, the flag byte and the result, in that
     * order, and the Parcel constructor reads the same order. writeTypedList records a null
     * listaEscolas as a null list, and createTypedArrayList returns null for it. writeParcelable
     * handles a null autenticacao or resultado the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.listaEscolas);
        dest.writeString(this.erro);
        dest.writeParcelable(this.autenticacao, flags);
        dest.writeByte(this.retorno ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.resultado, flags);
    }

    public ViewAdministrativo() {
    }

    /**
     * Reads each nested object with its own class's loader, so that readParcelable can find that
     * class's CREATOR.
     */
    protected ViewAdministrativo(Parcel in) {
        this.listaEscolas = in.createTypedArrayList(EscolaTO.CREATOR);
        this.erro = in.readString();
        this.autenticacao = in.readParcelable(AutenticacaoTO.class.getClassLoader());
        this.retorno = in.readByte() != 0;
        this.resultado = in.readParcelable(ResultadoTO.class.getClassLoader());
    }

    public static final Creator<ViewAdministrativo> CREATOR = new Creator<ViewAdministrativo>() {
        @Override
        public ViewAdministrativo createFromParcel(Parcel source) {
            return new ViewAdministrativo(source);
        }

        @Override
        public ViewAdministrativo[] newArray(int size) {
            return new ViewAdministrativo[size];
        }
    };
}
