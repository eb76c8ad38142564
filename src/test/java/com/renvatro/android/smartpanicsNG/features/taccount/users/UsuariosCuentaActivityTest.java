/*
 * Checks the users screen. After loading, the list has two rows whose texts group users under
 * their headers. An empty response handed straight to the fragment's parser must empty the list,
 * and the list must stay empty after recreation.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.users;

import android.widget.ListView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void anEmptyAnswerShowsNoUsersAlsoAfterTurning() throws Exception {
        ActivityController<UsuariosCuentaActivity> screen = Robolectric.buildActivity(UsuariosCuentaActivity.class, entryIntent(R.string.users)).setup();
        final ListView list = screen.get().findViewById(R.id.list);
        // The first answer must be bound before the empty one is parsed, or the emptiness below
        // would prove nothing.
        waitFor("the users", () -> list.getChildCount() == 2);
        // A refresh answered with an empty body.
        fragment(screen.get(), UsuariosCuentaFragment.class).parseResponse("");
        assertEquals(0, list.getCount());
        // recreate() builds a new activity, so the list is found again rather than read through
        // the old reference.
        screen.recreate();
        assertEquals(0, ((ListView) screen.get().findViewById(R.id.list)).getCount());
    }
}
