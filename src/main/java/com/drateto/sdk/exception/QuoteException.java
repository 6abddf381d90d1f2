package com.drateto.sdk.exception;

/** A wrong use of the quote SDK. */
public class QuoteException extends RuntimeException {
    public QuoteException(String message) {
        super(message);
    }
}
