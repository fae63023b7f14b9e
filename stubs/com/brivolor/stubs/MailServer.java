package com.brivolor.stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

/**
 * Stands in for the SMTP server that EmailEngine sends through: a GreenMail SMTP server on 127.0.0.1.
 * Usage: MailServer [port (3025)] [user password] - prints each message that arrives.
 */
public final class MailServer {

    private MailServer() {
    }

    /** Starts GreenMail's SMTP server on 127.0.0.1 at the port (0 picks a free one). */
    public static GreenMail start(int port, String user, String password) {
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        if (user != null) {
            mail.setUser(user, user, password);
        }
        mail.start();
        return mail;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3025;
        GreenMail mail = start(port, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("SMTP server on 127.0.0.1:" + mail.getSmtp().getPort());
        int seen = 0;
        while (true) {
            MimeMessage[] ms = mail.getReceivedMessages();
            for (; seen < ms.length; seen++) {
                StringBuilder to = new StringBuilder();
                for (Address a : ms[seen].getAllRecipients()) {
                    to.append(a).append(' ');
                }
                System.out.println("mail from " + ms[seen].getFrom()[0] + " to " + to + "subject '" + ms[seen].getSubject()
                        + "', " + ms[seen].getSize() + " bytes, " + ms[seen].getContentType());
            }
            Thread.sleep(500);
        }
    }
}
