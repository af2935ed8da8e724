/*
 * Persistent folder inside an account's storage, forming a tree through its parent link, with
 * inverse lists of its child folders and of the file records it holds.
 */
package com.example.demo.models;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.List;

@Entity
public class Directory {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    @ManyToOne
    private Directory parent;

    /**
     * Both lists are the inverse side, mapped by the child's parent and the file's directory
     * fields, and cascade REMOVE, so deleting one directory deletes its whole subtree and its file
     * records; they have no setters, so structure changes go through setParent on the child.
     */
    @OneToMany(mappedBy = "parent", cascade = CascadeType.REMOVE)
    private List<Directory> children;

    @OneToMany(mappedBy = "directory", cascade = CascadeType.REMOVE)
    private List<File> files;

    /**
     * Set on each directory by its own setter; nothing here copies it from the parent.
     */
    @ManyToOne
    private Storage storage;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Directory getParent() {
        return parent;
    }

    public List<Directory> getChildren() {
        return children;
    }

    public List<File> getFiles() {
        return files;
    }

    public Storage getStorage() {
        return storage;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setParent(final Directory parent) {
        this.parent = parent;
    }

    public void setStorage(final Storage storage) {
        this.storage = storage;
    }
}
