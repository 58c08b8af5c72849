/*
 * Shows a dialog with three fixed line options and up to three definition options taken from the
 * given list. Tapping an option highlights it and remembers its index. Confirm then passes both
 * indexes to the registered ClickListenerInterface, while Cancel calls switchCancel. The view is
 * built in onCreate, so the lists and handlers take effect only when the dialog is first shown.
 */
package com.fenmefen.jrmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmefen.jrmobile.R;

import java.util.ArrayList;

public class SwitchLineAlert extends Dialog implements View.OnClickListener {
    /**
     * Used to inflate the layout and to read the screen width.
     */
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    /**
     * Replaced by the constructor's list; init reads its size and first three entries.
     */
    private ArrayList<String> definitionList = new ArrayList<>();
    private int mLine = -1; // tapped line, -1 until one is tapped
    private int mDefinition = -1; // tapped definition, -1 until one is tapped

    public void setClickListenerInterface(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        void switchConfirm(int line, int definition);

        void switchCancel();
    }

    public SwitchLineAlert(Context context, int styleId, ArrayList<String> definitionList) {
        super(context, styleId);
        this.context = context;
        this.definitionList = definitionList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert_switch_line, null);
        setContentView(view);

        final TextView tvLineFirst = (TextView) view.findViewById(R.id.line_first_tv);
        final TextView tvLineSecond = (TextView) view.findViewById(R.id.line_second_tv);
        final TextView tvLineThird = (TextView) view.findViewById(R.id.line_third_tv);
        TextView tvCancel = (TextView) view.findViewById(R.id.switch_line_cancel_tv);
        TextView tvConfirm = (TextView) view.findViewById(R.id.switch_line_confirm_tv);
        final TextView tvDefinition1 = (TextView) view.findViewById(R.id.definition1_tv);
        final TextView tvDefinition2 = (TextView) view.findViewById(R.id.definition2_tv);
        final TextView tvDefinition3 = (TextView) view.findViewById(R.id.definition3_tv);

        // Three or two entries fill that many definition views and make views 2 and 3 visible as
        // needed. Any other size shows only the first entry, so an empty list makes get(0) throw
        // and entries past the third are ignored.
        int definitions = definitionList.size();
        if (definitions == 3) {
            tvDefinition2.setVisibility(View.VISIBLE);
            tvDefinition3.setVisibility(View.VISIBLE);
            tvDefinition1.setText(definitionList.get(0));
            tvDefinition2.setText(definitionList.get(1));
            tvDefinition3.setText(definitionList.get(2));
        } else if (definitions == 2) {
            tvDefinition2.setVisibility(View.VISIBLE);
            tvDefinition1.setText(definitionList.get(0));
            tvDefinition2.setText(definitionList.get(1));
        } else {
            tvDefinition1.setText(definitionList.get(0));

        }

        // These handlers highlight the tapped option and keep its index for the confirm callback.
        tvDefinition1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the index to 0 and gives the other two definition views the unselected
                // background, so only one definition looks chosen.
                mDefinition = 0;
                tvDefinition1.setBackgroundResource(R.drawable.text_line_selected);
                tvDefinition2.setBackgroundResource(R.drawable.text_line_unselected);
                tvDefinition3.setBackgroundResource(R.drawable.text_line_unselected);
            }
        });
        tvDefinition2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDefinition = 1;
                tvDefinition2.setBackgroundResource(R.drawable.text_line_selected);
                tvDefinition1.setBackgroundResource(R.drawable.text_line_unselected);
                tvDefinition3.setBackgroundResource(R.drawable.text_line_unselected);
            }
        });

        tvDefinition3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDefinition = 2;
                tvDefinition3.setBackgroundResource(R.drawable.text_line_selected);
                tvDefinition2.setBackgroundResource(R.drawable.text_line_unselected);
                tvDefinition1.setBackgroundResource(R.drawable.text_line_unselected);
            }
        });

        // The line options work the same way as the definitions, but they store their index in
        // mLine.
        tvLineFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLine = 0;
                tvLineFirst.setBackgroundResource(R.drawable.text_line_selected);
                tvLineSecond.setBackgroundResource(R.drawable.text_line_unselected);
                tvLineThird.setBackgroundResource(R.drawable.text_line_unselected);
            }
        });
        tvLineSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLine = 1;
                tvLineSecond.setBackgroundResource(R.drawable.text_line_selected);
                tvLineFirst.setBackgroundResource(R.drawable.text_line_unselected);
                tvLineThird.setBackgroundResource(R.drawable.text_line_unselected);
            }
        });
        tvLineThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLine = 2;
                tvLineThird.setBackgroundResource(R.drawable.text_line_selected);
                tvLineFirst.setBackgroundResource(R.drawable.text_line_unselected);
                tvLineSecond.setBackgroundResource(R.drawable.text_line_unselected);
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The window is set to 80% of the screen width; for example, a 1080 px screen gives 864
        // px.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        lp.width = (int) (width * 0.8);

        dialogWindow.setAttributes(lp);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Both buttons route here through the dialog's own listener. The dialog does not dismiss
        // itself, so the callbacks decide what happens next.
        int id = view.getId();
        if (id == R.id.switch_line_cancel_tv) {
            // setClickListenerInterface must be called before either button is tapped, or this
            // call fails on a null listener.
            clickListenerInterface.switchCancel();
        } else if (id == R.id.switch_line_confirm_tv) {
            // Either index is -1 if that group was never tapped.
            clickListenerInterface.switchConfirm(mLine, mDefinition);
        }

    }
}
