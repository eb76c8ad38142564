package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * The alarm panel of an account, a row of /Rest/panel/. codigo and grps are catalog codes of the
 * panel and of its communication equipment.
 */
public class Panel {

    private String codigo;
    private String grps;
    private String celular;
    private String ubicacion;
    private String empresa1;
    private String empresa2;
    private String sim1;
    private String sim2;

    public String getCodigo() {
        return codigo;
    }

    public String getGrps() {
        return grps;
    }

    public String getCelular() {
        return celular;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public String getEmpresa1() {
        return empresa1;
    }

    public String getEmpresa2() {
        return empresa2;
    }

    public String getSim1() {
        return sim1;
    }

    public String getSim2() {
        return sim2;
    }
}
