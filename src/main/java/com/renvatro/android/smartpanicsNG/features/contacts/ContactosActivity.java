/*
 * Edits a single contact list and writes it to every alarm in ALARMS, so after any change here all
 * four alarms hold the same contacts. The list is loaded from the SOS alarm only. It grows from
 * the phone-book picker result and shrinks when a row is tapped and the removal confirmed. Each
 * change goes through saveContacts, which stores the list and rebuilds the ListView, so the row
 * positions always match the indexes in contacts.
 */
package com.renvatro.android.smartpanicsNG.features.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.utils.AlarmUtils;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The trusted contacts every alarm texts by SMS. Contacts are picked from the phone book and
 * removed with a tap; the list is kept for each alarm name.
 */
public class ContactosActivity extends RenvaTroActivity {

    private static final int PICK_CONTACT_REQUEST = 1;
    /**
     * The alarm names that receive the list on each save; SOS is also the one the list is read
     * from.
     */
    private static final String[] ALARMS = {Constants.SOS, Constants.SOS_TIMER, Constants.FIRE, Constants.ASSISTANCE};

    private List<Contact> contacts;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactos);
        // Only the SOS list is read; if another alarm's list differs, the first save here
        // overwrites it with this one.
        contacts = AlarmUtils.getContacts(Constants.SOS);
        findAndInitViews();
        setBackgroundImage();
        // Runs after findAndInitViews, which assigns list; in the other order the ListView would
        // still be null.
        showContacts();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.my_contacts).toUpperCase());
        list = findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ContactosActivity.this)
                        .setMessage(getString(R.string.remove_contact, contacts.get(position).getName()))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is the row index, which equals the index in contacts
                                // because showContacts builds one row per contact, in order.
                                contacts.remove(position);
                                saveContacts();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from the phone-number URI returns a single number row, so the query
                // below yields one name and one number.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data, and the null check keeps the query from running.
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                // moveToFirst is false for an empty cursor, so nothing is added; the cursor is
                // closed either way, and the same number picked twice is added twice.
                if (cursor.moveToFirst()) {
                    // Column 0 is the display name and column 1 the number, in the order of the
                    // projection above.
                    contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
                    saveContacts();
                }
                cursor.close();
            }
        }
    }

    private void saveContacts() {
        // Every alarm gets the whole list, so removing a contact here removes it from all four.
        for (String alarm : ALARMS) {
            AlarmUtils.setContacts(alarm, contacts);
        }
        showContacts();
    }

    private void showContacts() {
        List<String> rows = new ArrayList<>();
        for (Contact contact : contacts) {
            rows.add(contact.getName() + " - " + contact.getNumber());
        }
        // A new adapter on each call replaces all the previous rows.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
