/*
 * Checks the medical information screens. The list shows one record, and tapping it starts the
 * detail screen. The test builds that screen from the started intent and compares the insurer,
 * doctor and personal fields. A second test recreates the list screen while the server is held and
 * expects the records to arrive after the turn.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MedicalInformationAccountActivityTest extends AccountTestBase {

    @Test
    public void listsTheRecordsAndShowsTheTappedOneWithItsDoctorAndInsurer() throws Exception {
        MedicalInformationAccountActivity screen = openEntry(R.string.medical_information, MedicalInformationAccountActivity.class);
        final ListView list = screen.findViewById(R.id.list);
        // One laid-out child means the single record has been bound; its two strings are checked
        // next.
        waitFor("the records", () -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Ana Test", "Holder"), texts(list));

        // performItemClick calls the list's item-click listener for position 0, which is what
        // starts the detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = waitForStartedActivity(MedicalInformationDetailAccountActivity.class);
        // The started intent is only recorded, so the detail screen is built by hand from it to
        // read what it shows.
        MedicalInformationDetailAccountActivity detail = Robolectric.buildActivity(MedicalInformationDetailAccountActivity.class, intent).setup().get();
        final TextView insurer = detail.findViewById(R.id.textViewObraSocial);
        // The detail screen loads the insurer itself, so the test waits for that text before
        // reading the other fields.
        waitFor("the insurer", () -> insurer.getText().toString().equals("Health Plus"));
        assertEquals("Dr. Laura Gomez", ((TextView) detail.findViewById(R.id.textViewMedico)).getText().toString());
        // ids and expected are read in pairs by index, so both must keep the same order and
        // length.
        int[] ids = {R.id.text_title, R.id.textViewAsociado, R.id.textViewGenero, R.id.textViewDiscapacitado, R.id.textViewAmbulancia,
                R.id.textViewViveSolo, R.id.textViewFechaNac, R.id.textViewEdad, R.id.textViewObservations};
        List<String> expected = Arrays.asList("Ana Test", "Holder", "Female", "No", "Yes", "No", "02/05/1980", "46", "Allergic to penicillin");
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected.get(i), ((TextView) detail.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void turnedWhileTheRecordsLoadItAsksForThemAgain() throws Exception {
        Intent start = entryIntent(R.string.medical_information);
        ActivityController<MedicalInformationAccountActivity> screen;
        // The server holds its answers until the screen has turned.
        synchronized (server) {
            // Both setup() and recreate() run while the test holds the server's monitor. The list
            // below can fill only from a request the recreated screen sends.
            screen = Robolectric.buildActivity(MedicalInformationAccountActivity.class, start).setup();
            screen.recreate();
        }
        final ListView list = screen.get().findViewById(R.id.list);
        waitFor("the records", () -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Ana Test", "Holder"), texts(list));
    }
}
