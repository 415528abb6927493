/*
 * Holds the points-of-interest reply that Gson fills from the "erro" and "pontos" keys, and lets
 * it pass between Android components as a Parcelable. writeToParcel and the Parcel constructor,
 * reached through CREATOR, must handle the fields in the same order: the error text first, then
 * the list.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ViewPontosInteresse implements Parcelable {

    @SerializedName("erro")
    private String erro;

    @SerializedName("pontos")
    private List<Pontos> listaPontos;

    public ViewPontosInteresse() {
        super();
    }

    public void setErro(String erro) {
        this.erro = erro;
    }

    public String getErro() {
        return erro;
    }

    public void setListaPontos(List<Pontos> listaPontos) {
        this.listaPontos = listaPontos;
    }

    public List<Pontos> getListaPontos () {
        return listaPontos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.erro);
        // writeList sends each element through Parcel.writeValue, so every Pontos in the list must
        // be a type that Parcel can write.
        dest.writeList(this.listaPontos);
    }

    protected ViewPontosInteresse(Parcel in) {
        this.erro = in.readString();
        // The constructor fills a fresh ArrayList, so listaPontos is a non-null list after
        // unparceling.
        this.listaPontos = new ArrayList<Pontos>();
        in.readList(this.listaPontos, Pontos.class.getClassLoader());
    }

    public static final Creator<ViewPontosInteresse> CREATOR = new Creator<ViewPontosInteresse>() {
        @Override
        public ViewPontosInteresse createFromParcel(Parcel source) {
            return new ViewPontosInteresse(source);
        }

        @Override
        public ViewPontosInteresse[] newArray(int size) {
            return new ViewPontosInteresse[size];
        }
    };
}
