/*
 * Collects a mobile number and feedback text, checks them in order, and then opens a messaging app
 * with the number and the feedback filled in. The message itself is sent from that app.
 */
package com.taltator.mapmygen.vts.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;

public class Support extends Fragment implements View.OnClickListener{

    private EditText edMobileNo, edFeedback;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView= inflater.inflate(R.layout.suopport, container, false);
        edMobileNo = convertView.findViewById(R.id.edMobileNo);
        edFeedback = convertView.findViewById(R.id.edFeedBack);
        Button btnSend = convertView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The first failing check shows its message and stops. The empty check trims the input, so
        // "   " fails here, while Utils.isContactValid receives the untrimmed text.
        if (edMobileNo.getText().toString().trim().length() == 0) {
            Snackbar.make(v, "Please enter mobile no.", Snackbar.LENGTH_SHORT).show();
        } else if (!Utils.isContactValid(edMobileNo.getText().toString())) {
            Snackbar.make(v, "Please enter valid mobile number.", Snackbar.LENGTH_SHORT).show();
        } else if (edFeedback.getText().toString().trim().length() == 0) {
            Snackbar.make(v, "Please write feedback.", Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(v, "Sms send success.", Snackbar.LENGTH_SHORT).show();
            // The number is passed untrimmed and the feedback trimmed.
            sendSms(edMobileNo.getText().toString(), edFeedback.getText().toString().trim());
        }
    }


    /**
     * The "sms:" URI goes to any app that handles it. If none is installed, a snackbar says so.
     */
    private void sendSms(String mobileNumber, String msg) {
        //this intent will open the messaging app and put the mobile number in to send to field
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mobileNumber));
        //put the message in to the sms body
        intent.putExtra("sms_body", msg);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // getView() is this fragment's root view, which the snackbar needs.
            Snackbar.make(getView(), "No messaging app found.", Snackbar.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResume() {
        // The host must be a MainActivity for this cast to succeed.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(Constraint.SUPPORT);
    }
}
