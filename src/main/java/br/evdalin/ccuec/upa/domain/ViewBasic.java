/*
 * Holds a plain API response with an error text, a success flag and a nested ResultadoTO, filled
 * by Gson from the keys "erro", "retorno" and "resultado". It can be passed as a Parcelable and
 * has the same fields as ViewAdministrativo minus the school list and authentication.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ViewBasic implements Parcelable {

    @SerializedName("erro")
    private String erro;

    @SerializedName("retorno")
    private boolean retorno;
    @SerializedName("resultado")
    private ResultadoTO resultado;

    public String getErro() {
        return erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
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
     * Writes erro, then the flag as a 1 or 0 byte, then resultado, which may be null. The Parcel
     * constructor reads the same order and uses ResultadoTO's class loader for the last value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.erro);
        dest.writeByte(this.retorno ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.resultado, flags);
    }

    public ViewBasic() {
    }

    protected ViewBasic(Parcel in) {
        this.erro = in.readString();
        this.retorno = in.readByte() != 0;
        this.resultado = in.readParcelable(ResultadoTO.class.getClassLoader());
    }

    public static final Creator<ViewBasic> CREATOR = new Creator<ViewBasic>() {
        @Override
        public ViewBasic createFromParcel(Parcel source) {
            return new ViewBasic(source);
        }

        @Override
        public ViewBasic[] newArray(int size) {
            return new ViewBasic[size];
        }
    };
}
