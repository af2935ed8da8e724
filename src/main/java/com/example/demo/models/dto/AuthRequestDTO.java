/*
 * Email and password pair read from JSON bodies; the tests post this same shape to both sign-up
 * and sign-in.
 */
package com.example.demo.models.dto;

public class AuthRequestDTO {
    private String email;
    private String password;

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
