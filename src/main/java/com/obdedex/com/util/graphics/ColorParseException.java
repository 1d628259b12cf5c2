/*
 * Unchecked exception for color parsing failures; its three constructors pass the message and
 * cause straight to RuntimeException.
 */
package com.obdedex.com.util.graphics;

public class ColorParseException extends RuntimeException {
        public ColorParseException(String message) {
            super(message);
        }

        public ColorParseException(String message, Throwable th) {
            super(message, th);
        }

        public ColorParseException(Throwable th) {
            super(th);
        }
    }
