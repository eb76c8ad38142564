package com.renvatro.android.smartpanicsNG.domain;

import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

/**
 * One group member shown in the group list or map. The constructor fixes the type: 1 for a pet
 * (Movil), 2 for a SmartPanics account, 3 for a tracked account; the getters of the other kinds
 * return null.
 */
public class CuentaModel {

    private int type;
    private SmartPanic cuenta;
    private Movil pet;
    private SmartPanicSeguimiento cuentasegumiento;

    public CuentaModel(Movil pet) {
        this.type = 1;
        this.pet = pet;
    }

    public CuentaModel(SmartPanic cuenta) {
        this.type = 2;
        this.cuenta = cuenta;
    }

    public CuentaModel(SmartPanicSeguimiento cuentasegumiento) {
        this.type = 3;
        this.cuentasegumiento = cuentasegumiento;
    }

    public int getType() {
        return type;
    }

    public SmartPanic getCuenta() {
        return cuenta;
    }

    public Movil getPet() {
        return pet;
    }

    public SmartPanicSeguimiento getCuentasegumiento() {
        return cuentasegumiento;
    }
}
