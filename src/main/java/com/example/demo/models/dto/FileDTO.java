/*
 * Outbound view of a File that carries its id, name, size, password and privacy flag but leaves
 * out the directory and the on-disk path.
 */
package com.example.demo.models.dto;

public class FileDTO {
    private Long id;
    private String fileName;
    private Long size;
    private String password;
    private Boolean isPrivate;

    public Long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getSize() {
        return size;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setSize(final Long size) {
        this.size = size;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * The parameter is named aPrivate, but the pair setIsPrivate and getIsPrivate is what bean
     * tools use, so they see a single property named isPrivate.
     */
    public void setIsPrivate(final Boolean aPrivate) {
        isPrivate = aPrivate;
    }
}
