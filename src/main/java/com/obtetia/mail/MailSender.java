/*
 * Sends single-recipient plain-text mail over SMTP as one account. The constructor sets the
 * account name, a default host and port 25, then builds a Session with this object as
 * authenticator. setHost and setPort rebuild that session and return this, so calls can be chained
 * before sendMail.
 */
package com.obtetia.mail;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Sends emails through the smtp server */
public class MailSender extends Authenticator {
	private String username;
	private String password;
	public String host;
	public int port;
	 
	/**
	 * With 20 seconds the timeout entries become "20000" or the Integer 20000, both in
	 * milliseconds.
	 */
	private int timeoutSeconds = 20;
	 
	private Session session;
	 
	public MailSender(String user, String pass) {
		username = user;
		password = pass;
		// The suffixed name is both the login and the From address in sendMail.
		if(!username.endsWith("@nauta.cu"))
        	username+="@nauta.cu";
		// These defaults stay in force unless setHost or setPort is called afterwards.
		host = "smtp.nauta.cu";
		port = 25;
	    configureSession();
	}
	
	public static MailSender create(String user, String pass){
		return new MailSender(user, pass);
	}
	
	public MailSender setHost(String host){
		this.host = host;
		// configureSession runs again so the session properties pick up the new host before this
		// instance is returned for chaining.
		configureSession();
		return this;
	}
	
	/**
	 * This rebuilds the session as setHost does, so the new port reaches mail.smtp.port.
	 */
	public MailSender setPort(int port){
		this.port = port;
		configureSession();
		return this;
	}
	
	private void configureSession(){
		// Values not set here fall back to the JVM system properties, but the entries put below
		// override them.
		Properties props = new Properties(System.getProperties());
		Properties prop = new Properties(); 
	     //DATOS DE LA CUENTA DE CORREO
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.host", host );
        props.put("mail.port", port );
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.imap.starttls.enable", "true");
        props.put("mail.user", username);
        props.put("mail.password", password);
        // Timeouts in milliseconds
        props.put("mail.smtp.timeout", timeoutSeconds+"000");
        props.put("mail.smtp.connectiontimeout", timeoutSeconds+"000");
        props.put("mail.smtps.timeout", timeoutSeconds * 1000);
        props.put("mail.smtps.connectiontimeout", timeoutSeconds * 1000);
	    // A new Session replaces the old one each time this runs, and messages already created
	    // keep the session they were built with.
	    session = javax.mail.Session.getInstance(props, this);
	}
	
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
         return new PasswordAuthentication(username, password);
    }
    
	/** Creates and send a new email with the subject, text, and destination parameters. */
	public synchronized void sendMail(String subject, String body,
	        String destinationEmail) throws MessagingException{
	    // The message is tied to the current session, so Transport.send uses its host, port,
	    // STARTTLS setting and authenticator.
	    Message message = new MimeMessage(session);
	    message.setFrom(new InternetAddress(username));
	    message.setRecipient(Message.RecipientType.TO, new InternetAddress(destinationEmail));
	    message.setSubject(subject);
	    // setText makes a single plain-text body and does not add any attachment.
	    message.setText(body);
	    // Any connection, authentication or address failure reaches the caller as a
	    // MessagingException.
	    Transport.send(message);
	}
	
}
