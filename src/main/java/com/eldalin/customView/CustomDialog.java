/*
 * A Dialog in the mydialog style is built from dialog_item, with a title, a text line, an edit
 * field, a radio group and two buttons split by a divider line. initView sets the dialog width
 * from the screen width once, at construction. The setters and getters reach those views directly,
 * so callers set up content first and then call show(listener1, listener2). That call picks which
 * buttons and divider appear and opens the dialog.
 */
package com.eldalin.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldalin.R;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinUtil;

public class CustomDialog extends Dialog
{

    /**
     * The divider between the two buttons; it shows only when both listeners are given.
     */
    View dialogLine;
    Button button1;
    Button button2;
    Context context;

    TextView txtTitle;
    TextView txtContent;
    EditText editText;
    RadioGroup rgGroupContent;

    LinearLayout layoutDialog;

    public CustomDialog(Context context)
    {
        super(context, R.style.mydialog);

        this.context = context;
        initView();
    }

    private void initView()
    {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
        layoutDialog = (LinearLayout) v.findViewById(R.id.layoutDialog);
        ViewGroup.LayoutParams params = layoutDialog.getLayoutParams();

        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtContent = (TextView) v.findViewById(R.id.txtContent);
        editText = (EditText) v.findViewById(R.id.editText);
        rgGroupContent = (RadioGroup) v.findViewById(R.id.rgGroupContent);

        // 对话框宽度：屏幕较窄时取屏幕宽度的2/3，否则固定为250dp
        int screenWidth = EldaLinApplication.screenWidth;
        // Relies on EldaLinApplication.screenWidth being set before construction. For example, at
        // a density of 2 maxWidth is 500; a screenWidth of 480 is at most 500, so the width
        // becomes 480 / 3 * 2 = 320, with the division done first in integer math.
        int maxWidth = EldaLinUtil.dip2px(context, 250);
        if (screenWidth <= maxWidth)
        {
            params.width = screenWidth / 3 * 2;
        } else
        {
            params.width = maxWidth;
        }

        layoutDialog.setLayoutParams(params);

        dialogLine = v.findViewById(R.id.dialogLine);
        button1 = (Button) v.findViewById(R.id.button1);
        button2 = (Button) v.findViewById(R.id.button2);
        setContentView(v);
    }

    public void setCustomTitle(String title)
    {
        // A null title shows as empty text; the other setters pass their value through as it is.
        txtTitle.setText(title == null ? "" : title);
    }

    public EditText getEditText()
    {
        return editText;
    }

    public String getEditTextContent()
    {
        // The text is trimmed, so input of only spaces comes back as "".
        return editText.getText().toString().trim();
    }

    public void setEditTextContent(String s)
    {
        editText.setText(s);
    }

    public void setTextContent(String s)
    {
        txtContent.setText(s);
    }

    public void setEditTextVisibility(int visibility)
    {
        editText.setVisibility(visibility);
    }

    public void setContentVisibility(int visibility)
    {
        txtContent.setVisibility(visibility);
    }

    public void setGroupContentVisibility(int visibility)
    {
        rgGroupContent.setVisibility(visibility);
    }

    /**
     * Exposes the RadioGroup itself, so callers can work with its children and selection directly.
     */
    public RadioGroup getGroupContent()
    {
        return rgGroupContent;
    }

    public void setButtonName1(String buttonName1)
    {
        button1.setText(buttonName1);
    }

    public void setButtonName2(String buttonName2)
    {
        button2.setText(buttonName2);
    }

    public void show(View.OnClickListener listener1, View.OnClickListener listener2)
    {
        // With one listener non-null, only that button shows and the divider hides. With both
        // non-null, both buttons and the divider show. With both null, visibility is left as
        // earlier calls set it. Neither button dismisses on its own, so a listener must call
        // dismiss() itself.
        if (listener1 == null || listener2 == null)
        {
            if (listener1 != null)
            {
                button1.setVisibility(View.VISIBLE);
                button1.setOnClickListener(listener1);
                button2.setVisibility(View.GONE);
                dialogLine.setVisibility(View.GONE);
            } else if (listener2 != null)
            {
                button2.setVisibility(View.VISIBLE);
                button2.setOnClickListener(listener2);
                button1.setVisibility(View.GONE);
                dialogLine.setVisibility(View.GONE);
            }

        } else
        {
            dialogLine.setVisibility(View.VISIBLE);
            button1.setVisibility(View.VISIBLE);
            button1.setOnClickListener(listener1);
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(listener2);
        }

        // This calls the no-argument Dialog.show(), not this method, so there is no recursion.
        this.show();
    }
}
