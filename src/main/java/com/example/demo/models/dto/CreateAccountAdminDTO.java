/*
 * Request body with an account's email and password, a disk size and an admin flag. Every field is
 * a boxed type, so any value the caller never sets stays null, and handlers must check for null
 * before unboxing.
 */
package com.example.demo.models.dto;

public class CreateAccountAdminDTO {
    private String email;
    private String password;
    private Long diskSize;
    private Boolean admin;

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public Long getDiskSize() {
        return diskSize;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setDiskSize(final Long diskSize) {
        this.diskSize = diskSize;
    }

    public void setAdmin(final Boolean admin) {
        this.admin = admin;
    }
}
