/*
 * Request body naming a directory and the id of the parent it goes under; the tests send this
 * shape for both creating and moving.
 */
package com.example.demo.models.dto;

public class CreateDirectoryRequestDTO {
    private String name;
    private Long parentId;

    public String getName() {
        return name;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }
}
