/*
 * Shows a contact text with phone numbers turned into tel: links, and accepts the text before or
 * after its view exists.
 */
package com.dalmebex.fragments;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.misc.Constants;

public class DetailsContactProjectFragment extends BaseFragment
{
    TextView contact;
    String contactString;

    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.details_project_contacts,
                container,false);
        init();
        return view;
    }

    protected void init()
    {
        super.init();

        contact = (TextView) view.findViewById(R.id.contact);
        if (contactString != null)
            setContact(contactString);
    }

    public void setContact(String s)
    {
        // The text is stored so that a call made before onCreateView is applied later by init;
        // until inited is true, the TextView has not been looked up.
        contactString = s;
        if (inited) {
            contact.setText(s);
            // Matches of Constants.PATTERN_PHONE become links with the "tel:" prefix.
            Linkify.addLinks(contact, Constants.PATTERN_PHONE, "tel:");
        }
    }

}
