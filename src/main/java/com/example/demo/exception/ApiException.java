/*
 * Unchecked exception carrying a message; ApiExceptionHandler turns it into a 400 response.
 */
package com.example.demo.exception;

public class ApiException extends RuntimeException{
    public ApiException(String message) {
        super(message);
    }

    public ApiException() {
    }
}
