/*
 * Collects a name, email and message and hands them to an email app as a new mail. Only the
 * message is checked before sending, and the name and email are pasted into the subject and body
 * as typed.
 */
package com.cm3.allwrestling.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.util.AppUtils;

/**
 * A contact form. Send hands the message to the mail app, addressed to the site's contact address.
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        AppUtils.setupActivity(this);

        AppUtils.setupToolbar(this);

        final EditText name = (EditText) findViewById(R.id.name);
        final EditText email = (EditText) findViewById(R.id.email);
        final EditText message = (EditText) findViewById(R.id.content);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the message is required, and a message of spaces alone counts as empty;
                // name and email may be blank.
                if (message.getText().toString().trim().isEmpty()) {
                    message.setError(getString(R.string.field_required));
                    return;
                }
                // ACTION_SENDTO with a mailto: URI lets only email apps take the intent, and the
                // recipient is the address in the contact_email string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.contact_subject), name.getText()));
                // The body is the message, a blank line, then the sender as "name <email>", so the
                // reply address is in the text even though the mail app chooses the sender
                // account.
                intent.putExtra(Intent.EXTRA_TEXT, message.getText() + "\n\n" + name.getText() + " <" + email.getText() + ">");
                startActivity(intent);
            }
        });
    }
}
