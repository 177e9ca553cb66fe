/*
 * Rebuilds two region-prefixed identifier strings from a value supplied by a native method, and
 * sends HTML mail through JavaMail. The static block loads the native library before emailform can
 * run. emailFormat splits and rearranges the native value, then passes each 32-character piece to
 * arrConst or arrConst2, which fill the shared static fields. Those fields stay null until
 * emailFormat has run.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import java.util.Date;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailUtil {
    public static String AWS_CREDENTIALS ;
    public static String DYNAMO_DB_CREDENTIALS ;

    static {
        System.loadLibrary("native-lib");
    }
    public native String emailform();
    /**
     * Needs at least 32 characters or substring throws; they are grouped 8-4-4-4-12 with hyphens,
     * and characters past 32 are dropped.
     */
    public void arrConst(String s){
        AWS_CREDENTIALS = "ap-southeast-1:"+s.substring(0,8)
                +"-"+s.substring(8,12)
                +"-"+s.substring(12,16)
                +"-"+s.substring(16,20)
                +"-"+s.substring(20,32);

        AWS_CREDENTIALS = ""+AWS_CREDENTIALS;
        Log.d("credentials==","AWS_CREDENTIALS set");
    }
    public void arrConst2(String s){
        DYNAMO_DB_CREDENTIALS = "ap-south-1:"+s.substring(0,8)
                +"-"+s.substring(8,12)
                +"-"+s.substring(12,16)
                +"-"+s.substring(16,20)
                +"-"+s.substring(20,32);
        DYNAMO_DB_CREDENTIALS = ""+DYNAMO_DB_CREDENTIALS;
        Log.d("credentials==","DYNAMO_DB_CREDENTIALS set");
    }
    public void emailFormat(){
        String s = emailform();
        StringBuffer s1 = new StringBuffer(s);
        // An odd length leaves the extra character in the second half; each half needs at least 32
        // characters, so the native value needs 64 or more.
        int length = s1.length()/2;
        String a = s1.substring(0,length);
        String b = s1.substring((length),s1.length());
        Log.d("aes==","key split into halves");
        StringBuffer s2 = new StringBuffer(a);
        StringBuffer s3 = new StringBuffer(b);
        s2.reverse();
        String s4 = s2.toString();
        // Takes 8 characters of the reversed half, then 4 unreversed, 4 reversed, 4 unreversed and
        // 12 reversed, giving exactly 32.
        String s5 = s4.substring(8,16)+a.substring(24,28)+
                s4.substring(16,20)+a.substring(28,32)+
                s4.substring(20,32);
        arrConst(s5);
        s3.reverse();
        String s6 = s3.toString();
        String s7 = s6.substring(8,16)+b.substring(24,28)+
                s6.substring(16,20)+b.substring(28,32)+
                s6.substring(20,32);
        arrConst2(s7);

    }



    /**
     * Every exception is caught and logged, so callers get no signal that sending failed.
     */
    public static void sendEmail(Session session, String toEmail, String subject, String body){
        try
        {
            MimeMessage msg = new MimeMessage(session);
            //set message headers
            msg.addHeader("Content-type", "text/HTML; charset=UTF-8");
            msg.addHeader("format", "flowed");
            msg.addHeader("Content-Transfer-Encoding", "8bit");

            msg.setFrom(new InternetAddress("noreply@notify.example", "NoReply-Service"));

            msg.setReplyTo(InternetAddress.parse("noreply@notify.example", false));

            msg.setSubject(subject, "UTF-8");

            msg.setText(body, "UTF-8", "html");

            msg.setSentDate(new Date());

            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail, false));
            Transport.send(msg);

        }catch (Exception e){
            e.printStackTrace();
            Log.e("guest==", "exception in EmailUtil sendEmail() =" + e.toString());

        }

    }
}
