/*
 * Holds one record with a bus name, a server id, a person count, an address, a creation date, a
 * local SQLite row id and a sent flag, and passes it between Android components as a Parcelable.
 * Only id and quantidadePessoas carry @Expose, so a Gson instance set to exclude fields without
 * that annotation serializes just those two. toString returns the bus name, so any list that shows
 * the object by its string shows that name.
 */
package br.evdalin.ccuec.upa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class OnibusTO implements Parcelable {

    private String onibus;
    @Expose
    private int id;
    private boolean isEnviado;
    private String endereco;

    /**
     * Starts at zero, so an object made by either public constructor reports no people until
     * setQuantidadePessoas is called.
     */
    @Expose
    private int quantidadePessoas = 0;

    private int idSqlite;

    private String dataCriacao;

    public OnibusTO() {
    }

    public OnibusTO(String onibus, int id) {
        super();
        this.onibus = onibus;
        this.id = id;
    }

    /**
     * Builds a debug line from the local id, server id, count and sent flag. For example, idSqlite
     * 3, id 7, count 2 and sent true give "Id Sqlite: 3 -- Id: 7 -- Quantidade: 2 -- Enviado: true
     * -- ".
     */
    public String getCompleto() {
        return "Id Sqlite: " + idSqlite +
                " -- Id: " + id +
                " -- Quantidade: " + quantidadePessoas +
                " -- Enviado: " + isEnviado +
                " -- ";
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getOnibus() {
        return onibus;
    }

    public void setOnibus(String onibus) {
        this.onibus = onibus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return onibus;
    }

    /**
     * Maps the sent flag to an integer: 1 when true, 0 when false.
     */
    public int getEnviado() {
        if (isEnviado) {
            return 1;
        }
        return 0;
    }

    public boolean isEnviado() {
        return isEnviado;
    }

    public void setEnviado(boolean enviado) {
        isEnviado = enviado;
    }

    public int getQuantidadePessoas() {
        return quantidadePessoas;
    }

    public void setQuantidadePessoas(int quantidadePessoas) {
        this.quantidadePessoas = quantidadePessoas;
    }

    public void setDataCriacao(String dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public String getDataCriacao() {
        return dataCriacao;
    }

    public void setIdSqlite(int idSqlite) {
        this.idSqlite = idSqlite;
    }

    public int getIdSqlite() {
        return idSqlite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes onibus, idSqlite, id, isEnviado as one byte, endereco, quantidadePessoas and
     * dataCriacao, in that order. The Parcel constructor below reads in exactly this order, so
     * changing one side without the other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.onibus);
        dest.writeInt(this.idSqlite);
        dest.writeInt(this.id);
        dest.writeByte(this.isEnviado ? (byte) 1 : (byte) 0);
        dest.writeString(this.endereco);
        dest.writeInt(this.quantidadePessoas);
        dest.writeString(this.dataCriacao);
    }

    protected OnibusTO(Parcel in) {
        this.onibus = in.readString();
        this.idSqlite = in.readInt();
        this.id = in.readInt();
        this.isEnviado = in.readByte() != 0;
        this.endereco = in.readString();
        this.quantidadePessoas = in.readInt();
        this.dataCriacao = in.readString();
    }

    public static final Creator<OnibusTO> CREATOR = new Creator<OnibusTO>() {
        @Override
        public OnibusTO createFromParcel(Parcel source) {
            return new OnibusTO(source);
        }

        @Override
        public OnibusTO[] newArray(int size) {
            return new OnibusTO[size];
        }
    };
}
