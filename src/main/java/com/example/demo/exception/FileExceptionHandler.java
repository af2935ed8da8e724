/*
 * Global controller advice that turns Tomcat's FileSizeLimitExceededException, raised when an
 * uploaded file exceeds the configured size limit, into a 400 response with the same
 * ApiExceptionResponse body that ApiExceptionHandler sends.
 */
package com.example.demo.exception;

import java.time.LocalDateTime;

import org.apache.tomcat.util.http.fileupload.impl.FileSizeLimitExceededException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class FileExceptionHandler {
    @ExceptionHandler(value = {FileSizeLimitExceededException.class})
    public ResponseEntity<ApiExceptionResponse> handleApiRequestException(FileSizeLimitExceededException e){
        // The body reuses the exception's own message, so clients read the text Tomcat produced
        // and handle both kinds of error the same way.
        return ResponseEntity.badRequest().body(new ApiExceptionResponse(e.getMessage(), HttpStatus.BAD_REQUEST, LocalDateTime.now()));
    }
}
