/*
 * Persistent user account: the email serves as the login name, the password is held as the
 * encoder's hash once registered, the role string is used directly as the security authority, and
 * a one-to-one link points to its storage.
 */
package com.example.demo.models;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToOne;

@Entity
public class Account {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * No uniqueness is declared here; AccountServiceImpl.register looks for an existing email
     * before saving.
     */
    private String email;

    private String password;

    private String role;

    /**
     * The foreign key lives on Storage.owner, so this side only mirrors the link; REMOVE cascades,
     * so deleting an account deletes its storage too.
     */
    @OneToOne(mappedBy = "owner", cascade = CascadeType.REMOVE)
    private Storage storage;

    /**
     * No-argument constructor required by JPA to build instances when loading rows.
     */
    public Account() {
    }

    public Account(final String email, final String password, final String role) {
        this.email = email;
        this.password = password;
        this.role = role;
    }

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getRole() {
        return role;
    }

    public Storage getStorage() {
        return storage;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setRole(final String role) {
        this.role = role;
    }
}
