/*
 * Describes a map point with a title, description, acronym, type and coordinates. It is either
 * filled by Gson from JSON keys such as "titulo", "descricao" and "sigla" or built directly from a
 * LatLng. The coordinate exists in two forms: the raw latitude and longitude doubles that Gson
 * fills, and the ponto LatLng that the constructors set. getPonto joins them by building ponto
 * from the doubles when it is missing, and getValor turns the point into a label text.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Pontos implements Parcelable {

    @SerializedName("titulo")
    private String titulo = "";
    /**
     * The JSON key "descricao" is stored in the field named subtitulo.
     */
    @SerializedName("descricao")
    private String subtitulo = "";
    @SerializedName("sigla")
    private String sigla = "";
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("tipo")
    private String tipo;

    // Coordenada geografica
    private LatLng ponto;

    public Pontos(LatLng ponto, String titulo, String subtitulo, String sigla) {
        this.ponto = ponto;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.sigla = sigla;
    }

    public Pontos(LatLng ponto, String titulo, String subtitulo, String sigla, String tipo) {
        this.ponto = ponto;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.sigla = sigla;
        this.tipo = tipo;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public String getSigla() {
        return sigla;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    /**
     * On the first call with ponto still null, builds it from latitude and longitude and keeps it.
     * After that, setLatitude and setLongitude no longer change the returned value. Objects made
     * by the constructors return the given LatLng while their doubles stay at 0.0.
     */
    public LatLng getPonto() {
        if (ponto == null) {
            ponto = new LatLng(this.latitude, this.longitude);
        }
        return ponto;
    }

    public void setPonto(LatLng ponto) {
        this.ponto = ponto;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTipo() {
        return tipo;
    }

    /**
     * Adds the acronym and " - " in front only when the acronym is non-null, non-empty and
     * different from the title. For example, sigla "IC" and titulo "Instituto" give "IC -
     * Instituto", while a sigla equal to the title gives just the title.
     */
    public String getValor() {
        StringBuilder strCombo = new StringBuilder();
        if (this.getSigla() != null && !this.getSigla().equals("") && !this.getSigla().equals(this.getTitulo())) {
            strCombo.append(this.getSigla()).append(" - ");
        }

        strCombo.append(this.getTitulo());
        return strCombo.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ponto first, which may be null, then the three strings, the two doubles and tipo. The
     * Parcel constructor reads them in the same order, using LatLng's class loader for the first
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.ponto, flags);
        dest.writeString(this.titulo);
        dest.writeString(this.subtitulo);
        dest.writeString(this.sigla);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.tipo);
    }

    protected Pontos(Parcel in) {
        this.ponto = in.readParcelable(LatLng.class.getClassLoader());
        this.titulo = in.readString();
        this.subtitulo = in.readString();
        this.sigla = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.tipo = in.readString();
    }

    public static final Creator<Pontos> CREATOR = new Creator<Pontos>() {
        @Override
        public Pontos createFromParcel(Parcel source) {
            return new Pontos(source);
        }

        @Override
        public Pontos[] newArray(int size) {
            return new Pontos[size];
        }
    };
}
