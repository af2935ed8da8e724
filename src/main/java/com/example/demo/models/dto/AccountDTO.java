/*
 * Outgoing account view holding id, email and role; having no password field keeps the hash out of
 * any JSON made from it.
 */
package com.example.demo.models.dto;

public class AccountDTO {
    private Long id;
    private String email;
    private String role;

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setRole(final String role) {
        this.role = role;
    }
}
