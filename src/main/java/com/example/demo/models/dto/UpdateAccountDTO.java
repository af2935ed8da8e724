/*
 * Body of the account update request, carrying only the new plain password, which
 * AccountServiceImpl.updatePassword hashes.
 */
package com.example.demo.models.dto;

public class UpdateAccountDTO {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
