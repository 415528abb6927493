/*
 * Carries an authentication token and a web user name, filled by Gson from the JSON keys "token"
 * and "usuario", and can be passed between Android components as a Parcelable.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AutenticacaoTO implements Parcelable {
    @SerializedName("token")
    private String token;

    @SerializedName("usuario")
    private String usuarioWEB;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsuarioWEB() {
        return usuarioWEB;
    }

    public void setUsuarioWEB(String usuarioWEB) {
        this.usuarioWEB = usuarioWEB;
    }

    /**
     * Writes token first and then usuarioWEB. The Parcel constructor must read them back in the
     * same order, because a Parcel holds values by position, not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeString(this.usuarioWEB);
    }

    public AutenticacaoTO() {
    }

    protected AutenticacaoTO(Parcel in) {
        this.token = in.readString();
        this.usuarioWEB = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable machinery uses this field to rebuild objects through the protected
     * Parcel constructor. newArray only allocates an array of the requested size, filled with
     * nulls.
     */
    public static final Creator<AutenticacaoTO> CREATOR = new Creator<AutenticacaoTO>() {
        @Override
        public AutenticacaoTO createFromParcel(Parcel source) {
            return new AutenticacaoTO(source);
        }

        @Override
        public AutenticacaoTO[] newArray(int size) {
            return new AutenticacaoTO[size];
        }
    };
}
