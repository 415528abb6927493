/*
 * Pairs an identifier and a URL, read by Gson from the keys "id" and "url", with a title that Gson
 * matches by its field name. The object can be passed as a Parcelable.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UrlsTO implements Parcelable {

    @SerializedName("id")
    private String identificacao;
    @SerializedName("url")
    private String url;
    private String titulo;

    public String getIdentificacao() {
        return identificacao;
    }

    public void setIdentificacao(String identificacao) {
        this.identificacao = identificacao;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes identificacao, url and titulo, in that order; both readFromParcel and the Parcel
     * constructor read them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identificacao);
        dest.writeString(this.url);
        dest.writeString(this.titulo);
    }

    /**
     * Refills an existing object from a Parcel, overwriting all three fields in place, whereas
     * CREATOR builds a new instance.
     */
    public void readFromParcel(Parcel source) {
        this.identificacao = source.readString();
        this.url = source.readString();
        this.titulo = source.readString();
    }

    public UrlsTO() {
    }

    protected UrlsTO(Parcel in) {
        this.identificacao = in.readString();
        this.url = in.readString();
        this.titulo = in.readString();
    }

    public static final Creator<UrlsTO> CREATOR = new Creator<UrlsTO>() {
        @Override
        public UrlsTO createFromParcel(Parcel source) {
            return new UrlsTO(source);
        }

        @Override
        public UrlsTO[] newArray(int size) {
            return new UrlsTO[size];
        }
    };
}
