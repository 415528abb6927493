/*
 * Wraps a server result made of a success flag ("retorno") and a message ("mensagem"). Gson parses
 * it, and it can be passed as a Parcelable, including nested inside ViewAdministrativo and
 * ViewBasic.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResultadoTO implements Parcelable {
    @SerializedName("retorno")
    private boolean retorno;
    @SerializedName("mensagem")
    private String mensagem;

    public boolean isRetorno() {
        return retorno;
    }

    public void setRetorno(boolean retorno) {
        this.retorno = retorno;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the boolean as one byte, 1 or 0, and the Parcel constructor treats any nonzero byte
     * as true. The message comes after it and must be read second.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.retorno ? (byte) 1 : (byte) 0);
        dest.writeString(this.mensagem);
    }

    public ResultadoTO() {}

    protected ResultadoTO(Parcel in) {
        this.retorno = in.readByte() != 0;
        this.mensagem = in.readString();
    }

    public static final Creator<ResultadoTO> CREATOR = new Creator<ResultadoTO>() {
        @Override
        public ResultadoTO createFromParcel(Parcel source) {
            return new ResultadoTO(source);
        }

        @Override
        public ResultadoTO[] newArray(int size) {
            return new ResultadoTO[size];
        }
    };
}
