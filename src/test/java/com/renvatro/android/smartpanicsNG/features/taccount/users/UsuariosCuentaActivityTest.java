package com.renvatro.android.smartpanicsNG.features.taccount.users;

import android.widget.ListView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class UsuariosCuentaActivityTest extends AccountTestBase {

    @Test
    public void listsPanelAndSmartPanicsUsersUnderTheirHeaders() throws Exception {
        UsuariosCuentaActivity screen = openEntry(R.string.users, UsuariosCuentaActivity.class);
        final ListView list = screen.findViewById(R.id.list);
        waitFor("the users", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Panel", "Ana Test", "Normal", "SmartPanics", "Bruno Test"), texts(list));
    }
}
