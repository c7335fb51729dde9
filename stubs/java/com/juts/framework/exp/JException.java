// Stand-in for the juts framework library, which no registry serves: its checked exception.
package com.juts.framework.exp;

public class JException extends Exception {
    public JException(String message) {
        super(message);
    }
}
