/*
 * Fills the field with the stored address ("" when none is stored) and checks the trimmed input on
 * Save. Only a valid address is stored, after which the screen closes; invalid input keeps the
 * screen open with a toast.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cytenia.utils.Utils;

/**
 * Edits the address stored under "email".
 */
public class ChangeEmailActivity extends Activity {
    EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setText(Utils.getFromUserDefaults(this, "email"));

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString().trim();
                // An empty field fails Patterns.EMAIL_ADDRESS, so an empty address can never be
                // saved here.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(ChangeEmailActivity.this, "Enter a valid email address", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.saveToUserDefaults(ChangeEmailActivity.this, "email", email);
                    Toast.makeText(ChangeEmailActivity.this, "Email saved", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
