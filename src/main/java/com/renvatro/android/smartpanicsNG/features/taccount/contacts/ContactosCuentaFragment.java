package com.renvatro.android.smartpanicsNG.features.taccount.contacts;

import androidx.fragment.app.Fragment;

/**
 * Account contacts page. Only its argument key is used: ServicioTecnicoCuentaActivity fills the
 * technical-service page's arguments with it, so it holds the same text as that page's key.
 */
public class ContactosCuentaFragment extends Fragment {

    public static final String ID_CUENTA = "ID_CUENTA";
}
