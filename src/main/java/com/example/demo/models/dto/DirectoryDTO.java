/*
 * Directory view with only id and name; the tests find new directories by matching the name in
 * lists of these.
 */
package com.example.demo.models.dto;

public class DirectoryDTO {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
