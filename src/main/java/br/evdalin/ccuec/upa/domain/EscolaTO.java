/*
 * Holds a school read by Gson from the id, descricao and endereco JSON keys and carries it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor write and read the
 * three fields in the same order, and CREATOR lets the platform rebuild instances.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A school from the "lista_escolas" key; OnibusActivity turns each one into a bus to confirm.
 */
public class EscolaTO implements Parcelable {

    /**
     * A key absent from the JSON leaves id at 0 and the strings at null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("descricao")
    private String descricao;
    @SerializedName("endereco")
    private String endereco;

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getEndereco() {
        return endereco;
    }

    /**
     * Empty constructor for Gson, which then sets the fields itself.
     */
    public EscolaTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order (id, descricao, endereco) must match the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.descricao);
        dest.writeString(this.endereco);
    }

    /**
     * Reading order must match writeToParcel: an int, then two strings.
     */
    protected EscolaTO(Parcel in) {
        this.id = in.readInt();
        this.descricao = in.readString();
        this.endereco = in.readString();
    }

    /**
     * The platform finds this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<EscolaTO> CREATOR = new Creator<EscolaTO>() {
        @Override
        public EscolaTO createFromParcel(Parcel source) {
            return new EscolaTO(source);
        }

        @Override
        public EscolaTO[] newArray(int size) {
            return new EscolaTO[size];
        }
    };
}
