/*
 * Carries the menu URL reply that Gson fills from the "erro", "retorno" and "urls" keys, and moves
 * it between Android components as a Parcelable. The three Parcel paths must read and write the
 * fields in the same order: the error text, then the flag byte, then the typed UrlsTO list. Those
 * paths are writeToParcel, readFromParcel and the Parcel constructor used by CREATOR.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewUrls implements Parcelable {

    @SerializedName("erro")
    private String erro;

    @SerializedName("retorno")
    private boolean retorno;

    @SerializedName("urls")
    private List<UrlsTO> listaUrls;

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

    public List<UrlsTO> getListaUrls() {
        return listaUrls;
    }

    public void setListaUrls(List<UrlsTO> listaUrls) {
        this.listaUrls = listaUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.erro);
        // Parcel has no boolean slot here, so the flag goes out as a byte, 1 for true and 0 for
        // false; on reading, any non-zero byte counts as true.
        dest.writeByte(this.retorno ? (byte) 1 : (byte) 0);
        // writeTypedList requires UrlsTO to be Parcelable, and it pairs with
        // createTypedArrayList(UrlsTO.CREATOR) on the reading side.
        dest.writeTypedList(this.listaUrls);
    }

    /**
     * Refills an existing instance rather than building a new one; it repeats the constructor's
     * field order and must change together with it and with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.erro = source.readString();
        this.retorno = source.readByte() != 0;
        this.listaUrls = source.createTypedArrayList(UrlsTO.CREATOR);
    }

    public ViewUrls() {
    }

    protected ViewUrls(Parcel in) {
        this.erro = in.readString();
        this.retorno = in.readByte() != 0;
        this.listaUrls = in.createTypedArrayList(UrlsTO.CREATOR);
    }

    public static final Creator<ViewUrls> CREATOR = new Creator<ViewUrls>() {
        @Override
        public ViewUrls createFromParcel(Parcel source) {
            return new ViewUrls(source);
        }

        @Override
        public ViewUrls[] newArray(int size) {
            return new ViewUrls[size];
        }
    };
}
