/*
 * A full-screen popup note editor anchored below actionButton. show fills the text field, save
 * forwards its click to the caller's listener and then closes, and cancel only closes. getContent
 * works after the first show, and the field keeps its text after dismissal until the next show
 * replaces it.
 */
package com.dalmebex.widgets.popMenus;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalmebex.R;

public class NoteEditor implements View.OnClickListener{

    Activity activity;
    PopupWindow popupWindow;
    View view;
    EditText contentView;
    View.OnClickListener listener;

    public NoteEditor(Activity activity, View.OnClickListener listener){
        this.activity = activity;
        this.listener = listener;
        this.view = activity.findViewById(R.id.actionButton);
    }

    /**
     * Opens with an empty field, replacing any earlier note.
     */
    public void show(){
        show("");
    }

    public void show(String content){
        if(popupWindow == null){
            LayoutInflater inflater = activity.getLayoutInflater();
            View popupWindowView = inflater.inflate(R.layout.note_editor, null);
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            contentView = (EditText)popupWindowView.findViewById(R.id.note_content_text);

            popupWindowView.findViewById(R.id.button_save).setOnClickListener(this);
            popupWindowView.findViewById(R.id.button_cancel).setOnClickListener(this);
        }
        contentView.setText(content);
        popupWindow.showAsDropDown(view);
    }

    public String getContent(){
        // The text is trimmed, so whitespace-only input returns an empty string.
        return  contentView.getText().toString().trim();
    }


    @Override
    public void onClick(View v) {
        // Only save reaches the caller's listener, and it runs before the dismiss. Every click,
        // save or cancel, dismisses the popup.
        if (v.getId() == R.id.button_save){
            listener.onClick(v);
        }
        popupWindow.dismiss();
    }

}
