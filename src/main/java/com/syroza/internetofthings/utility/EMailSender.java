package com.syroza.internetofthings.utility;

import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

public final class EMailSender {

    /**
     * This method will send email to user
     *
     * @param toEmail      emailID to which email is to be send
     * @param emailSubject email subject
     * @param emailBody    email body content
     **/
    public final void sendEmail(String toEmail, String emailSubject, String emailBody) {
        Log.e("email==", "inSide EMailSender toEmail=" + toEmail + "\temailSubject=" +
                emailSubject + "\nemailBody=" + emailBody);
        Properties props = new Properties();
        props.put("mail.smtp.host", HostSettings.get("smtp", "mail.example"));
        props.put("mail.smtp.port", HostSettings.get("smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        // Session.getInstance builds a new session on each call, so these properties are not
        // shared with the default session. Delivery itself happens in EmailUtil.sendEmail.
        EmailUtil.sendEmail(
                Session.getInstance(props, new Authenticator() {
                    // JavaMail asks this authenticator for the login because mail.smtp.auth is
                    // "true". The account comes from the smtp.user and smtp.password settings.
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {

                        return new PasswordAuthentication(HostSettings.get("smtp.user", "noreply@mail.example"), HostSettings.get("smtp.password", "<SMTP_PASSWORD>"));
                    }
                }),
                toEmail,
                emailSubject,
                emailBody
        );
    }
}
