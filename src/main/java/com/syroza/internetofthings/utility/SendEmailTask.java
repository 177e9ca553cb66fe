/*
 * Sends one email, with recipient, subject and body fixed at construction, from AsyncTask's
 * background thread. doInBackground ignores its params and builds SMTP properties from
 * HostSettings.get lookups, with authentication and STARTTLS turned on. It creates a Session whose
 * Authenticator returns the user and password from further lookups, then passes that session and
 * the fields to EmailUtil.sendEmail.
 */
package com.syroza.internetofthings.utility;

import android.os.AsyncTask;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import kotlin.Unit;

public final class SendEmailTask extends AsyncTask<String, Void, Unit> {

    private final String body;
    private final String subject;
    private final String to;

    public SendEmailTask(String to, String subject, String body) {
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getTo() {
        return this.to;
    }

    @Override
    public Unit doInBackground(String... params) {
        Properties props = new Properties();

        props.put("mail.smtp.host", HostSettings.get("smtp", "mail.sender.example"));
        props.put("mail.smtp.port", HostSettings.get("smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        EmailUtil.sendEmail(Session.getInstance(props, new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(HostSettings.get("smtp.user", "noreply@sender.example"), HostSettings.get("smtp.password", "YOUR_SMTP_PASSWORD"));
            }
        }),to,subject,body);

        // Unit.INSTANCE is the only value of the declared Unit result type.
        return Unit.INSTANCE;
    }
}
