/*
 * JPA entity holding a stored file's metadata: its name, size, optional password, privacy flag and
 * the path where its bytes live, linked many-to-one to the Directory that holds it. Plain getters
 * and setters expose every column, and the database identity column assigns the id on insert.
 */
package com.example.demo.models;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

@Entity
public class File {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String fileName;

    /**
     * Starts at zero, so a new entity saved without an explicit size stores 0 rather than null.
     */
    private Long size = 0L;

    private String password;

    /**
     * A boxed Boolean, so it stays null until a setter assigns it.
     */
    private Boolean isPrivate;

    private String actualFilePath;

    /**
     * Many files can share one Directory, and this side holds the foreign key.
     */
    @ManyToOne
    private Directory directory;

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

    public String getActualFilePath() {
        return actualFilePath;
    }

    public Directory getDirectory() {
        return directory;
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

    public void setIsPrivate(final Boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setActualFilePath(final String actualFilePath) {
        this.actualFilePath = actualFilePath;
    }

    public void setDirectory(final Directory directory) {
        this.directory = directory;
    }
}
