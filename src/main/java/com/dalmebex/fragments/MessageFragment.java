/*
 * Shows system messages and a pending-upgrade notice, and switches to the service-message screen
 * from a radio tab. init() clears the system notification, builds the list, and registers a
 * handler on MessageSystemNotification that calls refreshList() for each new message.
 * refreshList() uses the stored "upgrade" preference and the adapter's count to decide which of
 * the list, the empty notice and the upgrade line are shown. onDestroy() removes that handler
 * again.
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.activities.MessageServiceActivity;
import com.dalmebex.adapters.ListMessageSystemAdapter;
import com.dalmebex.misc.Profile;
import com.dalmebex.widgets.MessageSystemNotification;

public class MessageFragment extends BaseFragment {
    ListView listView;
    ListMessageSystemAdapter adapter;
    RadioButton buttonService;
    TextView upgrade_info;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.message_system, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        super.init();
        // Opening this screen counts as seeing the messages, so the pending system notification is
        // cleared.
        MessageSystemNotification.clearNotification();
        
        //tab: message service switcher
        buttonService = (RadioButton)view.findViewById(R.id.radioService);
        ((RadioGroup)view.findViewById(R.id.switchMessageType))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only radioService has an action; any other checked id is ignored in
                // setCheckedItem.
                setCheckedItem(checkedId);
            }
        });

        upgrade_info = (TextView)(view.findViewById(R.id.upgrade_info));
        // Must be set before refreshList() is first called, since refreshList() reads the
        // "upgrade" key from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //system message list
        adapter = new ListMessageSystemAdapter(activity);
        listView = (ListView)view.findViewById(R.id.systemMessageList);
        listView.setAdapter(adapter);
        refreshList();
        
        // refresh the list whenever a new system message arrives
        MessageSystemNotification.setHasNewMessageHandler(new Handler () {
            @Override
            public void handleMessage(Message msg) {
                refreshList();
                // The list is refreshed first, then the message is passed to the default Handler
                // handling.
                super.handleMessage(msg);
            }
        });
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();

        // A missing key reads as "", which counts the same as having no upgrade.
        String upgradeInfo = prefs.getString("upgrade", "");
        // The empty notice appears only when there is neither upgrade text nor any message. For
        // example, upgrade text with zero messages shows the upgrade line and hides both the list
        // and the notice.
        view.findViewById(R.id.no_system_message).setVisibility(upgradeInfo.equals("") && adapter.getCount() == 0 ?
                View.VISIBLE : View.GONE);
        listView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        
        upgrade_info.setVisibility(upgradeInfo.equals("") ? View.GONE : View.VISIBLE);
        if (!upgradeInfo.equals("")) {
            upgrade_info.setText(upgradeInfo);
            // A new listener is set on each refresh, replacing the previous one.
            upgrade_info.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick(View v) {
                    // Opens the download address with the VIEW action, so whatever handles that
                    // URI is launched.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://downloads.example/android/client.apk"));
                    startActivity(intent);
                }
            });
        }
        
        // Scrolls back to the first row after each refresh.
        listView.setSelection(0);
    }

    private void setCheckedItem(int resId) {
        switch (resId) {
        case R.id.radioService:
            // The service screen opens only when checkSignIn returns true. After the launch the
            // radio button is unchecked so the tab can be chosen again; when checkSignIn returns
            // false it stays checked.
            if (Profile.checkSignIn(activity)) {
                activity.startActivity(new Intent(getActivity(), MessageServiceActivity.class));
                activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                buttonService.setChecked(false);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onDestroy( ) {
        super.onDestroy( );
        // Unregisters the handler so new messages stop calling refreshList() on this destroyed
        // fragment.
        MessageSystemNotification.removeHasNewMessageHandler();
    }
    
    
}
