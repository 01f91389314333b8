package com.symetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.fragment.ShareContactFragment;
import com.symetix.model.PhoneContactsModel;
import com.symetix.utility.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists device contacts with checkboxes. Checking or unchecking a row reports a new model carrying
 * only that contact's number and name to ShareContactFragment.
 */
public class PhoneContactsAdapter extends RecyclerView.Adapter<PhoneContactsAdapter.ViewHolder>{


    private List<PhoneContactsModel> contacts;
    private Context context;
    private ShareContactFragment fragment;
    private String searchText;
    private List<PhoneContactsModel> filteredData = new ArrayList<>();


    /**
     * Provide a direct reference to each of the views within a data item
     * Used to cache the views within the item layout for fast access
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContactName,tvContactNumber;
        private CheckBox cbCheckBox;

        public ViewHolder(View v){
            super(v);
            tvContactName = (TextView) v.findViewById(R.id.tvContactName);
            tvContactNumber = (TextView) v.findViewById(R.id.tvContactNumber);
            cbCheckBox = (CheckBox)v.findViewById(R.id.cbChecked);
        }
    }

    /**
     * PhoneContactsAdapter Constructor
     *
     * @param context this is the context of target class;
     * @param fragment this is the object of ShareContactFragment.
     * @param contacts List of PhoneContactModel of device contacts.
     * @param searchText this string is typed in edit text by user.
     */
    public PhoneContactsAdapter(Context context, ShareContactFragment fragment,
                                List<PhoneContactsModel> contacts, String searchText){
        this.context = context;
        this.contacts = contacts;
        this.fragment = fragment;
        // searchText must not be null. Filtering runs only here, so a different search needs a new
        // adapter.
        this.searchText = searchText.trim();

        searchData();

    }

    /**
     * onCreateViewHolder that helps in creating the ViewHolder.
     *
     * @param viewGroup viewGroup.
     * @param viewType viewType.
     *
     * @return viewHolder.
     */
    @Override
    public PhoneContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.row_phone_contacts, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    /**
     * This method helps in Replacing the contents of a view (invoked by the layout manager).
     * @param holder holds the contents of a view.
     * @param position holds the position of the adapter.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvContactNumber.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvContactName.setTypeface(CommonUtils.setFontRegularText(context));


        // The row source is chosen by whether filteredData has entries: filteredData when it has
        // any, otherwise contacts. The recycled row's listener is dropped first, so setting the
        // tick below doesn't report the previous contact.
        holder.cbCheckBox.setOnCheckedChangeListener(null);
        if(filteredData != null && filteredData.size() > 0){

            PhoneContactsModel model = filteredData.get(position);
            holder.tvContactNumber.setText(model.getPhoneNumber());
            holder.tvContactName.setText(model.getUserName());
            if (filteredData.get(position).isChecked()) {
                holder.cbCheckBox.setChecked(true);
            } else {
                holder.cbCheckBox.setChecked(false);
            }
        }else {
            holder.tvContactNumber.setText(contacts.get(position).getPhoneNumber());
            holder.tvContactName.setText(contacts.get(position).getUserName());
            if (contacts.get(position).isChecked()) {
                holder.cbCheckBox.setChecked(true);
            } else {
                holder.cbCheckBox.setChecked(false);
            }
        }


        // Add and remove each receive a freshly built PhoneContactsModel, so the fragment gets a
        // different object for the same contact each time.
        holder.cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                (filteredData != null && filteredData.size() > 0 ? filteredData : contacts).get(position).setChecked(isChecked);
                if (isChecked) {
                    if (filteredData != null && filteredData.size() > 0) {
                        PhoneContactsModel contactsItems = new PhoneContactsModel();
                        contactsItems.setPhoneNumber(filteredData.get(position).getPhoneNumber());
                        contactsItems.setUserName(filteredData.get(position).getUserName());
                        fragment.addContactsItems(contactsItems);
                    } else {
                        PhoneContactsModel contactsItems = new PhoneContactsModel();
                        contactsItems.setPhoneNumber(contacts.get(position).getPhoneNumber());
                        contactsItems.setUserName(contacts.get(position).getUserName());
                        fragment.addContactsItems(contactsItems);

                    }

                }else if (!isChecked) {
                    if (filteredData != null && filteredData.size() > 0) {
                        PhoneContactsModel contactsItems = new PhoneContactsModel();
                        contactsItems.setPhoneNumber(filteredData.get(position).getPhoneNumber());
                        contactsItems.setUserName(filteredData.get(position).getUserName());
                        fragment.removeContactsItems(contactsItems);
                    } else {
                        PhoneContactsModel contactsItems = new PhoneContactsModel();
                        contactsItems.setPhoneNumber(contacts.get(position).getPhoneNumber());
                        contactsItems.setUserName(contacts.get(position).getUserName());
                        fragment.removeContactsItems(contactsItems);
                    }
                }
            }
        });
    }

    /**
     * @return the number of filtered contacts while a search text is set,
     * otherwise the number of all phone contacts.
     */
    @Override
    public int getItemCount() {
        // An empty searchText shows every contact, otherwise only the filtered ones.
        int size = 0;
        if(searchText.length() > 0){
            size = filteredData.size();
        }else {
            size = contacts.size();
        }
        return size;
    }

    /**
     * This method filters the names and numbers from List on Basis of
     * input given by user.
     */
    private void searchData(){
        // Case-insensitive prefix match on name or number. For example, "31" matches the number
        // "3101234" and "an" matches the name "Ana".
        int searchLength = searchText.length();
        String namePrefix;
        String numberPrefix;

        try {
            for (int i = 0; i < contacts.size(); i++) {

                // A name or number shorter than the search text is cut to its whole length, so it
                // doesn't match; an empty search shows every contact.
                namePrefix = contacts.get(i).getUserName().substring(0, Math.min(searchLength, contacts.get(i).getUserName().length()));
                numberPrefix = contacts.get(i).getPhoneNumber().substring(0, Math.min(searchLength, contacts.get(i).getPhoneNumber().length()));
                if (searchLength == 0) {
                    filteredData = contacts;
                    break;
                } else {
                    if (searchText.equalsIgnoreCase(namePrefix) || searchText.equalsIgnoreCase(numberPrefix)) {

                        // Matches are stored as new models holding the number, name and tick.
                        PhoneContactsModel contactsItems = new PhoneContactsModel();
                        contactsItems.setPhoneNumber(contacts.get(i).getPhoneNumber());
                        contactsItems.setUserName(contacts.get(i).getUserName());
                        contactsItems.setChecked(contacts.get(i).isChecked());
                        filteredData.add(contactsItems);
                    }

                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
