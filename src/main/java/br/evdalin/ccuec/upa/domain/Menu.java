package br.evdalin.ccuec.upa.domain;

/**
 * One item of the main menu grid: its label, its icon and, for items built from the server's
 * URLs, the page it opens.
 */
public class Menu {

    private String label;
    private int icon;
    private String url;
    private boolean ativo;

    public Menu(String label, int icon, boolean ativo) {
        this.label = label;
        this.icon = icon;
        this.ativo = ativo;
    }

    public Menu(String label, int icon, String url, boolean ativo) {
        this(label, icon, ativo);
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAtivo() {
        return ativo;
    }
}
