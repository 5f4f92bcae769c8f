/*
 * Collects a subject and an e-mail address, reads at most the last 128 KB of the log file named by
 * the "log_file_path" extra, and sends it in a SendEmailDebugInfoRequest. A progress dialog covers
 * the wait until the bus reports message 2019 as a success or an error. Success shows a
 * confirmation dialog, and an error with arg1 -6 runs SendLogsInvalidParameterRunnable. Any click
 * reported to the DialogInterface listener finishes the activity.
 */
package com.galvidex.textfree.call.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import app.core.AppConfig;
import app.core.DialogHelper;
import app.core.SendLogsInvalidParameterRunnable;
import app.core.SendEmailDebugInfoRequest;

/**
 * Simple form that sends the log file together with a subject and an
 * e-mail address using a {@link SubmitLogsRequest}.
 */
public class SendLogs extends TFActivity implements View.OnClickListener, DialogInterface.OnClickListener
{
    private EditText subjectField;
    private EditText emailField;
    private Button submitButton;
    private TextView noticeView;

    /**
     * Null when the extra is missing; new File(null) then throws NullPointerException, which
     * sendLogs catches and shows in the notice.
     */
    private String logFilePath;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        logFilePath = getIntent().getStringExtra( "log_file_path" );
        setContentView( R.layout.send_logs );

        submitButton = (Button) findViewById( R.id.button_submit_logs );
        subjectField = (EditText) findViewById( R.id.tv_logs_subject );
        emailField = (EditText) findViewById( R.id.tv_logs_email );
        noticeView = (TextView) findViewById( R.id.tv_sl_notice );
        submitButton.setOnClickListener( this );

        // Initialize progress dialog (shown while sending).
        progressDialog = new ProgressDialog( this );
        progressDialog.setMessage( getString( R.string.logs_sending ) );
    }

    @Override
    public void onClick( View v )
    {
        if( v.getId() == submitButton.getId() )
        {
            sendLogs();
        }
    }

    private void sendLogs()
    {
        String subject = subjectField.getText().toString();
        String email = emailField.getText().toString();
        // Only the address is checked; the subject may be empty.
        if( AppConfig.PhoneValidator.isValidEmail( email ) )
        {
            // Clears a notice left by an earlier failed attempt.
            noticeView.setText( "" );

            progressDialog.show();

            try
            {
                File logFile = new File( logFilePath );
                FileInputStream fIn = new FileInputStream( logFile );
                DataInputStream myInput = new DataInputStream( fIn );
                byte[] d;
                // only the last 128 KB of the log are sent
                if( logFile.length() > 128 * 1024 )
                {
                    // Example: a 200 KB file of 204800 bytes skips 204800 - 131072 = 73728 bytes
                    // and reads the final 131072.
                    myInput.skipBytes( (int) logFile.length() - 128 * 1024 );
                    d = new byte[128 * 1024];
                }
                else
                {
                    d = new byte[(int) logFile.length()];
                }
                // readFully fills the whole array or throws EOFException, which the catch below
                // handles.
                myInput.readFully( d );
                fIn.close();
                // new String(byte[]) decodes the bytes with the platform's default charset.
                new SendEmailDebugInfoRequest( email, subject, new String( d ), false ).send();
            }
            catch( Exception e )
            {
                // Any failure hides the progress dialog and puts the exception's toString text
                // into the notice.
                progressDialog.dismiss();
                noticeView.setText( String.valueOf( e ) );
            }
        }
        else
        {
            noticeView.setText( R.string.logs_notice_required );
        }
    }


    @Override
    public boolean onErrorMessage( Message pMessage )
    {
        switch( pMessage.what )
        {
            case 2019:
            {
                // The progress dialog is hidden for every 2019 error; only arg1 -6 gets a specific
                // message.
                progressDialog.dismiss();

                switch( pMessage.arg1 )
                {
                    case -6:
                    {
                        runSafely( new SendLogsInvalidParameterRunnable( this ) );
                        break;
                    }
                }
                break;
            }
        }

        return super.onErrorMessage( pMessage );
    }


    @Override
    public boolean onSuccessMessage( Message pMessage )
    {
        switch( pMessage.what )
        {
            case 2019:
            {
                progressDialog.dismiss();

                // Confirmation dialog shown under the tag "tag_email_debug_info" after the
                // progress dialog is hidden.
                final DialogFragment dialog = DialogHelper.newButtonDialogCancelable( getString( R.string.logs_sent ), null, -1, getResources().getString( R.string.ok ), false );
                DialogHelper.showDialog( getSupportFragmentManager(), dialog, "tag_email_debug_info" );

                break;
            }
        }
        return super.onSuccessMessage( pMessage );
    }


    @Override
    public void onClick( DialogInterface pDialog, int which )
    {
        // Finishes the activity whichever button was pressed.
        finish();
    }

    @Override
    public void checkLoggedState()
    {
    }
}
