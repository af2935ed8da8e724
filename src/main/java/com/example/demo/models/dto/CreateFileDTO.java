/*
 * Request body describing a file to create: its name, a shared flag, an optional password and the
 * id of the target directory.
 */
package com.example.demo.models.dto;

public class CreateFileDTO {
    private String name;

    /**
     * A boxed Boolean, so it can be null when the caller leaves it out.
     */
    private Boolean shared;

    private String password;

    /**
     * Refers to an existing Directory by its database id, not to an embedded object.
     */
    private Long directoryId;

    public String getName() {
        return name;
    }

    public Boolean getShared() {
        return shared;
    }

    public String getPassword() {
        return password;
    }

    public Long getDirectoryId() {
        return directoryId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setShared(final Boolean shared) {
        this.shared = shared;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setDirectoryId(final Long directoryId) {
        this.directoryId = directoryId;
    }
}
