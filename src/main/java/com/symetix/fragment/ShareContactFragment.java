/*
 * Loads the device's phone rows into contacts sorted by name, then rebuilds the list adapter with
 * the search text on every edit of the search box. Ticks live in selectedContacts and are matched
 * by name and number, so setAdapter can restore each row's checked flag; addContactsItems and
 * removeContactsItems change that selection.
 */
package com.symetix.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.symetix.R;
import com.symetix.adapter.PhoneContactsAdapter;
import com.symetix.model.PhoneContactsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's contacts with a search box and keeps the ones the user ticks.
 */
public class ShareContactFragment extends Fragment {

    private EditText etSearchContact;
    private RecyclerView rvPhoneContacts;
    /**
     * One model per phone row, so a contact with two numbers appears twice; rebuilt by each
     * readContacts call.
     */
    private List<PhoneContactsModel> contacts = new ArrayList<>();
    /**
     * Kept across view recreation while readContacts makes new models, which is why matches go by
     * value, not identity.
     */
    private List<PhoneContactsModel> selectedContacts = new ArrayList<>();

    public ShareContactFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_contact, container, false);
        etSearchContact = (EditText) view.findViewById(R.id.etSearchContact);
        rvPhoneContacts = (RecyclerView) view.findViewById(R.id.rvPhoneContacts);
        rvPhoneContacts.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must run before setAdapter, which reads contacts to restore ticks.
        readContacts();
        setAdapter("");

        etSearchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setAdapter(s.toString());
            }
        });
        return view;
    }

    private void readContacts() {
        contacts.clear();
        // Projection order fixes columns 0 and 1 below as name then number; a null cursor leaves
        // the list empty.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            PhoneContactsModel model = new PhoneContactsModel();
            model.setUserName(cursor.getString(0));
            model.setPhoneNumber(cursor.getString(1));
            contacts.add(model);
        }
        cursor.close();
    }

    private void setAdapter(String searchText) {
        // Ticks survive a new search.
        for (PhoneContactsModel contact : contacts) {
            // Example: with Ann/555 selected, a reloaded Ann/555 row is ticked, Ann/556 is not.
            contact.setChecked(indexOf(contact) >= 0);
        }
        rvPhoneContacts.setAdapter(new PhoneContactsAdapter(getActivity(), this, contacts, searchText));
    }

    /**
     * Returns the position of the first selected entry equal in number and name (two nulls count
     * as equal), or -1; with [Ann/555, Bob/777], Bob/777 gives 1.
     */
    private int indexOf(PhoneContactsModel contact) {
        for (int i = 0; i < selectedContacts.size(); i++) {
            PhoneContactsModel selected = selectedContacts.get(i);
            if (TextUtils.equals(selected.getPhoneNumber(), contact.getPhoneNumber())
                    && TextUtils.equals(selected.getUserName(), contact.getUserName())) {
                return i;
            }
        }
        return -1;
    }

    public void addContactsItems(PhoneContactsModel contact) {
        // Equal name and number ticked twice keeps one entry.
        if (indexOf(contact) < 0) {
            selectedContacts.add(contact);
        }
    }

    public void removeContactsItems(PhoneContactsModel contact) {
        // Removes by matched position, so an equal but different object still clears the tick.
        int index = indexOf(contact);
        if (index >= 0) {
            selectedContacts.remove(index);
        }
    }
}
