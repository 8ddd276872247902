/*
 * Declares one contract for matching mail at several levels: a javax.mail SearchTerm, plain text,
 * header or field values, single messages and message arrays, plus a reset.
 */
package com.obtetia.mail.filter;

import javax.mail.Message;
import javax.mail.search.SearchTerm;

public interface MessageFilter {

    SearchTerm getSearchTerm();

    boolean matchesText(String text);

    boolean matchesField(String header, String value);

    boolean matchesMessage(Message message);

    boolean matchesAny(Message[] messages);

    void reset();

    boolean matchesHeader(String header, String value);
}
